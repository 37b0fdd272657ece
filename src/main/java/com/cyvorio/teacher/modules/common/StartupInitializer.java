package com.cyvorio.teacher.modules.common;

import com.cyvorio.teacher.base.util.StorageUtils;

import java.io.File;

/**
 * One-off jobs at start: stale camera shots, correction marks and downloads older than a week are
 * removed in the background, so the app's directories do not grow without end.
 */
public class StartupInitializer {

	private static final long MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000;

	public void init() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				long before = System.currentTimeMillis() - MAX_AGE_MS;
				clearOldFiles(StorageUtils.getPhotoDir(), before);
				clearOldFiles(StorageUtils.getCorrectDir(), before);
				clearOldFiles(StorageUtils.getDownloadDir(), before);
			}
		}, "startup-init");
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	private void clearOldFiles(File dir, long before) {
		File[] files = dir != null ? dir.listFiles() : null;
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && file.lastModified() < before) {
				file.delete();
			}
		}
	}
}
