/*
 * Callbacks for one homework item's download: file progress, completion, and the final success or
 * failure.
 */
package com.cyvorio.teacher.base.download;

import com.cyvorio.teacher.base.database.bean.HomeworkInfo;

public interface DownloadItemListener {
	abstract public void onItemFinished(HomeworkInfo info);

	abstract public void onItemProgress(HomeworkInfo info, float progress);

	abstract public void onItemResult(HomeworkInfo info, boolean success);
}
