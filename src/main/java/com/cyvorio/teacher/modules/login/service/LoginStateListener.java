package com.cyvorio.teacher.modules.login.service;

import com.cyvorio.teacher.base.database.bean.UserItem;

/**
 * Login events of LoginService in the older form, delivered on the UI thread.
 */
public abstract class LoginStateListener {

    public void onLogin(UserItem user) {
    }

    /**
     * The user was fetched again (refresh) or the subject changed; the subject code is passed.
     */
    public void onUserChanged(String subject) {
    }

    public void onLogout(String reason) {
    }

    public void onLoginFailed(String message) {
    }
}
