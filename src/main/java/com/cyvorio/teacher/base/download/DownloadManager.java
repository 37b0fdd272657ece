/*
 * Downloads the answer pictures of a list of homework items on a background thread and reports to
 * both a per-call listener and the shared DownloadListenerList. submit() starts a DownloadThread,
 * which hands its items to an ItemBatchDownloader. That downloader walks the items in order, sends
 * each one with pictures through downloadItem() to FileDownloader, marks successful ones read in
 * the answer table, and turns item results into batch progress. Cancellation is checked only
 * between items, so the current item finishes first. Preload calls are forwarded unchanged to a
 * DownloadServiceImpl.
 */
package com.cyvorio.teacher.base.download;

import android.text.TextUtils;

import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.network.download.DownloadTask;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.cyvorio.teacher.base.database.bean.HomeworkInfo;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.dao.AnswerItemDao;
import com.cyvorio.teacher.base.services.downloader.DownloadService;
import com.cyvorio.teacher.base.services.downloader.DownloadServiceImpl;
import com.cyvorio.teacher.base.services.downloader.DownloadServiceObserver;
import com.cyvorio.teacher.base.services.downloader.PreloadQuestionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Runs one batch on its own thread; a new submit cancels the previous batch. It is the one object
 * registered under the downloader's name, so it also answers as the DownloadService, whose
 * preloading DownloadServiceImpl does.
 */
public class DownloadManager implements DownloadScheduler, DownloadService {
	/**
	 * Owns one batch: its key, its items, the caller's listener and a private CancelToken that
	 * submit() or releaseAll() sets to stop it.
	 */
	private class DownloadThread extends Thread {

		private String key;

		private List<HomeworkInfo> items;

		private DownloadStatusListener listener;

		private CancelToken cancelToken = new CancelToken();

		public DownloadThread(String key, List<HomeworkInfo> items,
				DownloadStatusListener listener) {
			super();
			this.key = key;
			this.items = items;
			this.listener = listener;
		}

		@Override
		public void run() {
			super.run();
			ItemBatchDownloader batchDownloader = new ItemBatchDownloader(cancelToken);
			// Wraps the caller's listener so each batch event goes first to it, when present, and
			// then to the shared listeners; no item listener is passed, so item events reach only
			// the shared list.
			batchDownloader.downloadAll(key, items,
					new DownloadStatusListener() {

						@Override
						public void onStarted(String key) {
							if (null != listener) {
								listener.onStarted(key);
							}
							getListeners().notifyStarted(key);
						}

						@Override
						public void onStatus(String key, int status) {
							if (null != listener) {
								listener.onStatus(key, status);
							}
							getListeners().notifyStatus(key, status);
						}

						@Override
						public void onProgress(String key, float progress) {
							if (null != listener) {
								listener.onProgress(key, progress);
							}
							getListeners().notifyProgress(key, progress);
						}

					}, null);
		}

		public void cancel() {
			cancelToken.cancel();
		}
	}

	private class ItemBatchDownloader {

		/**
		 * Per-batch counters; progress is doneCount / totalCount, and failed or skipped items
		 * count as done too, so progress reaches 1.0 even when downloads fail.
		 */
		private int doneCount = 0;
		private int totalCount = 0;

		private Vector<HomeworkInfo> pending = new Vector<HomeworkInfo>();
		private DownloadItemListener itemListener;
		private DownloadStatusListener progressListener;
		private String key;
		private CancelToken cancelToken;
		
		public ItemBatchDownloader(CancelToken cancelToken) {
            this.cancelToken = cancelToken;
        }

        public void downloadAll(String key, List<HomeworkInfo> infos,
				DownloadStatusListener listener, DownloadItemListener itemListener) {
			doneCount = 0;
			// With an empty list the loop never runs, so onStarted and then status 2 are sent, and
			// onProgress is never called, which avoids dividing by zero.
			totalCount = infos.size();
			this.key = key;
			this.progressListener = listener;
			this.itemListener = itemListener;
			// A new ItemBatchDownloader is built for each thread, so pending holds only this
			// batch.
			pending.addAll(infos);

			if (null != progressListener) {
				progressListener.onStarted(this.key);
			}
			for (int i = 0; i < pending.size(); i++) {
			    // The token is checked before each item. After a cancel, status 1 is sent and the
			    // method returns without sending 2.
			    if(cancelToken == null || !cancelToken.isCancelled()) {
			        downloadOne(pending.get(i));
			    } else {
			        if (null != progressListener) {
            			progressListener.onStatus(key, 1);
            		}
			        return;
			    }
				
			}
			if (null != progressListener) {
				progressListener.onStatus(this.key, 2);
			}
		}

		/**
		 * Items with neither pictures (h) nor endTime get no item callbacks; they only count toward
		 * batch progress.
		 */
		private void downloadOne(HomeworkInfo info) {
			if (!TextUtils.isEmpty(info.h)
					|| !TextUtils.isEmpty(info.endTime)) {
				downloadItem(info, new DownloadItemListener() {
					@Override
					public void onItemFinished(HomeworkInfo info) {
						if (null != itemListener) {
							itemListener.onItemFinished(info);
						}
						getListeners().notifyItemFinished(info);
					}

					@Override
					public void onItemResult(HomeworkInfo info, boolean success) {
					    // A success is stored by itemId in the answer table before any listener
					    // runs, and info.read is updated to match.
					    if (success) {
            				DataBaseManager.getInstance().getTable(AnswerItemDao.class)
            						.markRead(info.itemId, true);
            			}
            			info.read = success;
						getListeners().notifyItemResult(info, success);
						if (null != itemListener) {
							itemListener.onItemResult(info, success);
						}

						doneCount++;
						if (null != progressListener) {
							// Multiplying by 1.0f forces float division: with 3 items, the second
							// result gives 2 * 1.0f / 3 ≈ 0.667, where int division would give 0.
							progressListener.onProgress(key, (doneCount * 1.0f)
									/ totalCount);
						}
					}

					@Override
					public void onItemProgress(HomeworkInfo info, float progress) {
						getListeners().notifyItemProgress(info, progress);
						if (null != itemListener) {
							itemListener.onItemProgress(info, progress);
						}
					}
				});
			} else {
				doneCount++;
				if (null != progressListener) {
					progressListener.onProgress(key, (doneCount * 1.0f)
							/ totalCount);
				}
			}
		}
	}

	/**
	 * Holds the latest batch thread. Earlier threads are only cancelled, not joined, so they may
	 * still be finishing their current item.
	 */
	private DownloadThread worker;

	private boolean running = false;

	private DownloadListenerList listeners = new DownloadListenerList();

	public void submit(String key, List<HomeworkInfo> downloads,
			DownloadStatusListener listener) {
		// The previous batch must be cancelled before its reference is replaced; otherwise that
		// thread becomes unreachable and goes on downloading all its remaining items.
		if(worker != null) {
		    worker.cancel();
		}
		worker = new DownloadThread(key, downloads,
				listener);
		worker.start();
	}

	public DownloadListenerList getListeners() {
		return listeners;
	}

	private DownloadServiceImpl preloader = new DownloadServiceImpl();

	@Override
	public void preLoadHomework(String token, String homeworkId) {
		preloader.preLoadHomework(token, homeworkId);
	}

	@Override
	public void preLoadVisibleHomework(String token, String homeworkId) {
		preloader.preLoadVisibleHomework(token, homeworkId);
	}

	@Override
	public void cancelPreloadHomework(List<HomeworkItem> homeworks) {
		preloader.cancelPreloadHomework(homeworks);
	}

	@Override
	public void preLoadQuestion(String token, String homeworkId, String questionId, boolean checkOnline) {
		preloader.preLoadQuestion(token, homeworkId, questionId, checkOnline);
	}

	@Override
	public void preloadAnswerList(String questionId, List<AnswerItem> answerItems, PreloadQuestionListener listener) {
		preloader.preloadAnswerList(questionId, answerItems, listener);
	}

	@Override
	public DownloadServiceObserver getObserver() {
		return preloader.getObserver();
	}

	@Override
	public void releaseAll() {
		// This stops only the current batch's item loop. An item already in progress runs to its
		// end.
		if (worker != null) {
			worker.cancel();
		}
		preloader.releaseAll();
	}

	private void downloadItem(final HomeworkInfo info,
			final DownloadItemListener listener) {
		// Only the answer's pictures (h) supply URLs; an item with just endTime is reported failed.
		if (!TextUtils.isEmpty(info.h)) {
			List<DownloadTask.DownloadItem> downloadInfos = new ArrayList<DownloadTask.DownloadItem>();
			// h holds ','-separated URLs (as the picture pages read them), each saved to its
			// ImageLoader cache path.
			String[] pictureUrls = info.h.split(",");
			for (int i = 0; i < pictureUrls.length; i++) {
				// Each picture's weight is the integer 100 / count. For example, 3 URLs give 33
				// each, so a fully fetched item reports 99, not 100, in FileDownloader's progress.
				File file = ImageLoader.getInstance().getCachedFile(pictureUrls[i]);
				downloadInfos
						.add(new DownloadTask.DownloadItem(pictureUrls[i], file
								.getAbsolutePath(), 100/pictureUrls.length));
			}
			// FileDownloader runs synchronously on this worker thread and ends by calling
			// onItemResult, which is what advances doneCount.
			FileDownloader fileDownloader = new FileDownloader();
			fileDownloader
					.download(
							info,
							listener,
							downloadInfos
									.toArray(new DownloadTask.DownloadItem[downloadInfos.size()])
							);

		} else {
			listener.onItemResult(info, false);
		}

	}

	/**
	 * The flag is volatile so that a cancel() from the submitting thread is seen by the worker's
	 * next isCancelled() check. Cancellation cannot be undone.
	 */
	public static class CancelToken {
		private volatile boolean cancelled = false;

		public CancelToken() {

		}

		public boolean isCancelled() {
			return cancelled;
		}

		public void cancel() {
			cancelled = true;
		}
	}
}
