package com.cyvorio.teacher.modules.login.service;

import com.cyvorio.teacher.base.bean.ProfileResult;
import com.cyvorio.teacher.base.database.bean.UserItem;

/**
 * The teacher's login.
 */
public interface LoginService {

    /**
     * The name the service is registered and looked up under.
     */
    String SERVICE_NAME = "com.knownbox.wb.teacher_login_service";

    /**
     * The logged-in user; when nobody is logged in, a guest holding the subject and grade part
     * chosen before login (never null).
     */
    UserItem getLoginUser();

    boolean isLoggedIn();

    /**
     * Blocking: run it off the UI thread. On success the user is kept and the listeners are told.
     */
    ProfileResult login(String account, String password);

    void logout(LoginCallback callback);

    /**
     * Fetches the user from the server in the background and tells the listeners.
     */
    void refresh();

    void notifyUserChanged();

    LoginObserver getLoginObserver();
}
