package com.cyvorio.teacher.base.update;

import com.cyvorio.teacher.base.bean.AppVersionInfo;

/**
 * load reads the cached result; checkAsync refreshes it from the server.
 */
public interface UpdateChecker {

	/**
	 * 读取APP版本信息
	 */
	abstract public void load();

	/**
	 * 查询APP版本信息
	 * @param manual true=手动检测更新   false=自动检测更新
	 */
	abstract public void checkAsync(boolean manual);

	/**
	 * 获取服务器返回的APP版本信息
	 * @return versionInfo
	 */
	abstract public AppVersionInfo getVersionInfo();

	/**
	 * 检测UI更新通知器
	 * @return UpdateNotifier
	 */
	abstract public UpdateNotifier getNotifier();
}
