package com.cyvorio.teacher.modules.utils;

import android.content.Context;

import com.solsabex.framework.utils.HandlerUtils;

/**
 * Shared state of the class and student lists. It is busy until a non-empty class list has been
 * loaded, and while a roster update is being applied; class-task requests wait for it.
 */
public class StudentListCache {

	private static StudentListCache instance;

	private boolean loaded;
	private boolean updating;

	private StudentListCache() {
	}

	public static synchronized StudentListCache getInstance(Context context) {
		if (instance == null) {
			instance = new StudentListCache();
		}
		return instance;
	}

	public synchronized boolean isBusy() {
		return !loaded || updating;
	}

	public synchronized void markLoaded() {
		loaded = true;
	}

	/**
	 * Called after the roster was reloaded or sorted; the cache stays busy until the UI thread
	 * has shown the new list.
	 */
	public void update() {
		synchronized (this) {
			updating = true;
		}
		HandlerUtils.post(new Runnable() {
			@Override
			public void run() {
				synchronized (StudentListCache.this) {
					updating = false;
				}
			}
		});
	}
}
