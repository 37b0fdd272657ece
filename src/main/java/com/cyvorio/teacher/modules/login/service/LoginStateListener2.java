package com.cyvorio.teacher.modules.login.service;

import com.cyvorio.teacher.base.database.bean.UserItem;

/**
 * Login events of LoginService, delivered on the UI thread. Override what you need.
 */
public abstract class LoginStateListener2 {

    /**
     * A user logged in who has not chosen a subject and grade part yet.
     */
    public void onNewUserLogin(UserItem user) {
    }

    public void onLogin(UserItem user) {
    }

    public void onLogout(UserItem user) {
    }

    /**
     * The user was fetched again from the server (LoginService.refresh).
     */
    public void onUserInfoLoaded(UserItem user) {
    }

    /**
     * The user's profile changed (after refresh or notifyUserChanged).
     */
    public void onUserInfoChanged(UserItem user) {
    }
}
