/*
 * Fetches a homework item's files one after another on the calling thread, skipping any whose
 * target already exists. It reports weighted progress, then completion and the overall result, to
 * a DownloadItemListener. Each file is written to a temporary file in the download directory,
 * named by the hash of its URL, and renamed onto the target when the transfer completes.
 */
package com.cyvorio.teacher.base.download;

import com.solsabex.framework.codec.HashUtils;
import com.solsabex.framework.network.HttpExecutor;
import com.solsabex.framework.network.HttpResult;
import com.solsabex.framework.network.download.DownloadTask;
import com.solsabex.framework.network.listener.FileHttpListener;
import com.cyvorio.teacher.base.database.bean.HomeworkInfo;
import com.cyvorio.teacher.base.util.StorageUtils;

import java.io.File;

public class FileDownloader {

	/**
	 * Holds the summed weights of files already present or finished, with per-byte progress added
	 * on top. It is instance state, so one FileDownloader must not run two downloads at once.
	 */
	private float progress = 0;

	public boolean download(final HomeworkInfo info,
			final DownloadItemListener listener,
			DownloadTask.DownloadItem... downloadInfos) {
		boolean downloadReturn = false;
		if (downloadInfos == null) {
			downloadReturn = false;
			if (null != listener) {
				listener.onItemResult(info, false);
			}
			return false;
		}

		progress = 0;
		HttpExecutor downloader = new HttpExecutor();
            downloadReturn = true;
		for (int i = 0; i < downloadInfos.length; i++) {
			final DownloadTask.DownloadItem item = downloadInfos[i];
			final File target = new File(item.path);
			// An existing file counts as done without a request and without a size check.
			if (target.exists()) {
				progress += item.weight;
			} else {
				final File tmp = new File(StorageUtils.getDownloadDir(),
						HashUtils.hash(item.url));
				HttpResult result = downloader.execute(item.url, 10,
						new FileHttpListener(tmp.getAbsolutePath()) {
					private long currentSize;
					// totalSize starts at 1 so the progress formula never divides by zero before
					// onStart runs.
					private long totalSize = 1;

					@Override
					public boolean onStart(long currentSize, long totalSize) {
						this.totalSize = totalSize;
						return super.onStart(currentSize, totalSize);
					}

					@Override
					public boolean onReceive(byte[] buffer, int offset, int len) {
						currentSize += len;
                        if (null != listener) {
                            // Example: with two files of weight 50, after the first is done
                            // (progress 50) and 300 of 600 bytes of the second have arrived, this
                            // gives 50 + 300 * 50 / 600 = 75.
                            float curProgress = progress + (currentSize + 0f)
                                    * item.weight / totalSize;
                            listener.onItemProgress(info, curProgress);
                        }
						return super.onReceive(buffer, offset, len);
					}

					@Override
					public boolean onCompleted() {
						progress += item.weight;
						try {
							tmp.renameTo(target);
						} catch (Exception e) {
						}

						return super.onCompleted();
					}

				});
                // A file fails if the request failed, its length is unknown or zero, or the
                // target's size differs from contentLength, which also catches a rename that did
                // not happen. Later files are still fetched after one fails.
                if (downloadReturn && (result == null || !result.isSuccess() || result.contentLength <= 0l
                        || new File(item.path).length() != result.contentLength)) {
					downloadReturn = false;
				}
			}
		}

        // onItemFinished fires only once every file has been fetched.
        if (null != listener && downloadReturn) {
            listener.onItemFinished(info);
        }
        if (null != listener) {
            listener.onItemResult(info, downloadReturn);
        }
		return downloadReturn;
	}
}
