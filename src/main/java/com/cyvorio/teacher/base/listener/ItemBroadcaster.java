package com.cyvorio.teacher.base.listener;

import com.cyvorio.teacher.base.database.bean.PushInfo;

/**
 * Sends each PushInfo to every listener in its list, in list order.
 */
public class ItemBroadcaster implements ItemDispatcher {

	private ItemListenerList listeners = new ItemListenerList();

	public ItemBroadcaster() {

	}

	@Override
	public void dispatch(PushInfo pushInfo) {
		getListeners().notifyItem(pushInfo);
	}

	public ItemListenerList getListeners() {
		return listeners;
	}
}
