/*
 * Starts downloading a keyed batch of homework items, reporting through the given listener.
 */
package com.cyvorio.teacher.base.download;

import com.cyvorio.teacher.base.database.bean.HomeworkInfo;

import java.util.List;

/** 下载调度接口 */
public interface DownloadScheduler {

	public void submit(String key, List<HomeworkInfo> downloads,
			DownloadStatusListener listener);
}
