package com.cyvorio.teacher.modules.common;

import com.cyvorio.wb.framework.utils.BaseApp;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.services.model.TeacherInfo;
import com.cyvorio.teacher.modules.login.service.LoginService;

public class LoginUserHelper {
	/**
	 * 获取当前登录用户
	 */
	public static UserItem getLoginUser() {
		// Null when no login service is registered under this name.
		LoginService loginService = (LoginService) BaseApp.getAppContext()
				.getSystemService("com.knownbox.wb.teacher_login_service");
		if (loginService == null) {
			return null;
		}

		return loginService.getLoginUser();
	}

	/**
	 * The login token, or "" when nobody is logged in.
	 */
	public static String getToken() {
		UserItem userItem = getLoginUser();
		if (userItem == null) {
			return "";
		}
		return userItem.token;
	}

	public static String getUserId() {
		UserItem userItem = getLoginUser();
		if (userItem == null) {
			return "";
		}
		return userItem.userId;
	}

	private static TeacherInfo teacherInfo;

	/**
	 * The current teacher's certification info, shared by the screens that edit it; a new
	 * user starts with an empty one.
	 */
	public static synchronized TeacherInfo getTeacherInfo() {
		String userId = getUserId();
		if (teacherInfo == null || !userId.equals(teacherInfo.userId)) {
			teacherInfo = new TeacherInfo();
			teacherInfo.userId = userId;
		}
		return teacherInfo;
	}
}
