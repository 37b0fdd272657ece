/*
 * Receives a version check's outcome: a newer version's info, or a status code.
 */
package com.cyvorio.teacher.base.update;

import com.cyvorio.teacher.base.bean.AppVersionInfo;

public interface UpdateListener {
	abstract public void onUpdateAvailable(boolean manual, AppVersionInfo updateInfo);

	abstract public void onUpdateStatus(boolean manual, int status);
}
