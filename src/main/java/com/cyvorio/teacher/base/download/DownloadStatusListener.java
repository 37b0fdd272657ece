/*
 * Batch-level callbacks, identified by the batch key passed to submit().
 */
package com.cyvorio.teacher.base.download;

public interface DownloadStatusListener {

	/** 通知开始 */
	abstract public void onStarted(String key);

	/** 通知进度 */
	abstract public void onProgress(String key, float progress);

	/** 发送状态更新, 1:已取消，2:已完成 */
	abstract public void onStatus(String key, int status);
}
