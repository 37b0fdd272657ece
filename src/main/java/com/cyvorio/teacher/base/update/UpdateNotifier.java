package com.cyvorio.teacher.base.update;

import com.cyvorio.teacher.base.bean.AppVersionInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateNotifier {

	private List<UpdateListener> listeners = new CopyOnWriteArrayList<UpdateListener>();

	public UpdateNotifier() {

	}

	/**
	 * Duplicate adds are ignored, so each listener gets one call per event.
	 */
	public synchronized void addListener(UpdateListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(UpdateListener listener) {
		listeners.remove(listener);
	}
	
	public void notifyVersion(final boolean manual, final AppVersionInfo updateInfo) {
		// Runs on the checker's thread. Iteration uses a snapshot, so listeners may be added or
		// removed concurrently or inside a callback.
		for(UpdateListener listener: listeners) {
			listener.onUpdateAvailable(manual, updateInfo);
		}
	}
	
	public void notifyStatus(final boolean manual, final int status) {
		for(UpdateListener listener: listeners) {
			listener.onUpdateStatus(manual, status);
		}
	}
}
