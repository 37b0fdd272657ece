/*
 * Finds the logged-in user through a service that the app context returns under a fixed string
 * name. getToken builds on that lookup and returns an empty string when there is no user.
 */
package com.cyvorio.teacher.modules.utils;

import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.wb.framework.utils.BaseApp;

public class Utils {
    /**
     * 获取用户信息
     *
     * @return UserItem
     */
    public static UserItem getLoginUserItem() {
        // The result is cast to LoginService; the null check below covers the case where no
        // service comes back.
        LoginService loginService = (LoginService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_login_service");
        UserItem userItem = null;
        if (loginService != null) {
            userItem = loginService.getLoginUser();
        }
        return userItem;
    }

    /**
     * 获取用户token
     *
     * @return String
     */
    public static String getToken() {
        UserItem userItem = getLoginUserItem();
        // Returns "" instead of null when no user is logged in, so callers can append the result
        // without their own check.
        if (userItem == null)
            return "";
        return userItem.token;
    }
}
