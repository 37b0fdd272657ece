/*
 * Fans download events out to two listener groups: per-item events go to item listeners, skipping
 * null entries, and batch events keyed by a string go to status listeners. DownloadManager calls
 * these from its worker thread.
 */
package com.cyvorio.teacher.base.download;

import com.cyvorio.teacher.base.database.bean.HomeworkInfo;

import java.util.Vector;

public class DownloadListenerList {
	private Vector<DownloadItemListener> itemListeners = new Vector<DownloadItemListener>();
	private Vector<DownloadStatusListener> statusListeners = new Vector<DownloadStatusListener>();
	@SuppressWarnings("unused")
	private Vector<Object> objects = new Vector<Object>();

	public void notifyItemFinished(HomeworkInfo info) {
		// The indexed loop rereads size() on each pass, so a change to the list during a callback
		// does not throw ConcurrentModificationException.
		for (int i = 0; i < itemListeners.size(); i++) {
			DownloadItemListener listener = itemListeners.get(i);
			if (null != listener) {
				listener.onItemFinished(info);
			}
		}
	}

	public void notifyItemResult(HomeworkInfo info, boolean success) {
		for (int i = 0; i < itemListeners.size(); i++) {
			DownloadItemListener listener = itemListeners.get(i);
			if (null != listener) {
				listener.onItemResult(info, success);
			}
		}
	}

	public void notifyItemProgress(HomeworkInfo info, float progress) {
		for (int i = 0; i < itemListeners.size(); i++) {
			DownloadItemListener listener = itemListeners.get(i);
			if (null != listener) {
				listener.onItemProgress(info, progress);
			}
		}
	}

	public void notifyStarted(String key) {
		// Status listeners must not change this list from inside a callback, because the for-each
		// iterator over a Vector is fail-fast; entries here are also not null-checked.
		for (DownloadStatusListener listener : statusListeners) {
			listener.onStarted(key);
		}
	}

	public void notifyProgress(String key, float progress) {
		for (DownloadStatusListener listener : statusListeners) {
			listener.onProgress(key, progress);
		}
	}

	public void notifyStatus(String key, int status) {
		for (DownloadStatusListener listener : statusListeners) {
			listener.onStatus(key, status);
		}
	}
}
