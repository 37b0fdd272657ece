/*
 * Checks the server for a newer app version and keeps the latest result both in memory and in
 * preferences under "versionInfo". load() restores a saved result. checkAsync() runs fetchVersion
 * on a new thread, and results reach the UpdateNotifier's listeners on that thread.
 */
package com.cyvorio.teacher.base.update;

import android.text.TextUtils;

import com.solsabex.framework.network.ApiRequest;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.cyvorio.wb.framework.utils.AppPkgUtils;
import com.cyvorio.teacher.base.bean.AppVersionInfo;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.login.service.LoginService;

public class VersionChecker implements UpdateChecker {

	private UpdateNotifier notifier;
	private AppVersionInfo versionInfo;
	
	public VersionChecker() {
		notifier = new UpdateNotifier();
	}

	public void load() {
		String info = PreferenceUtils.getString("versionInfo");
		if (TextUtils.isEmpty(info)) {
			return;
		}

		versionInfo = new AppVersionInfo();
		versionInfo.parseJson(info);
	}

	public AppVersionInfo getVersionInfo() {
		return versionInfo;
	}

	public void checkAsync(final boolean manual) {
		new Thread() {
			@Override
			public void run() {
				fetchVersion(manual);
			}
		}.start();
	}

	public UpdateNotifier getNotifier() {
		return notifier;
	}

	private void fetchVersion(final boolean manual) {
		// Without a logged-in user the token stays empty, and the check still runs.
		String token = "";
		LoginService loginService = (LoginService) BaseApp.getAppContext().getSystemService(
				"com.knownbox.wb.teacher_login_service");
		if (loginService != null && loginService.getLoginUser() != null) {
			token = loginService.getLoginUser().token;
		}
		String url = ApiUrls.getCheckVersionUrl(token);
		ApiRequest<AppVersionInfo> request = new ApiRequest<AppVersionInfo>();
		final AppVersionInfo info = request.get(url, new AppVersionInfo());
		int versionCode = AppPkgUtils.getVersionCode(BaseApp.getAppContext());
		if(info.isAvailable()) {
			if (info.version != null) {
				int serverVersion = -1;
				try {
					// Dots are stripped and the remaining digits are compared as one integer with
					// the installed versionCode, so "2.3.1" becomes 231. A version that does not
					// parse leaves -1.
					serverVersion = Integer.valueOf(info.version.replace(".",
							""));
				} catch (Exception e) {
				}
				// A version that does not parse or is negative clears the saved info and reports
				// status 1, the same status as being up to date.
				if(serverVersion < 0) {
					versionInfo = null;
					PreferenceUtils.putString("versionInfo", "");
					notifier.notifyStatus(manual, 1);
				} else if (versionCode < serverVersion) {
					PreferenceUtils.putString("versionInfo", info.toString());
					versionInfo = info;
					notifier.notifyVersion(manual, info);
				} else {
					PreferenceUtils.putString("versionInfo", "");
					versionInfo = null;
					notifier.notifyStatus(manual, 1);
				}
			} else {
				PreferenceUtils.putString("versionInfo", "");
				versionInfo = null;
				notifier.notifyStatus(manual, 2);
			}
		} else {
			// A failed request leaves the saved info unchanged. Status 2 is also sent when a
			// response has no version.
			notifier.notifyStatus(manual, 2);
		}
	}
}
