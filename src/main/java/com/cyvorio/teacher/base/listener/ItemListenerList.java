/*
 * Keeps push listeners in registration order without duplicates, as judged by equals. Changing the
 * list from inside onItem throws, because the for-each iterator is fail-fast.
 */
package com.cyvorio.teacher.base.listener;

import com.cyvorio.teacher.base.database.bean.PushInfo;

import java.util.ArrayList;
import java.util.List;

public class ItemListenerList {

	private List<ItemListener> listeners = new ArrayList<ItemListener>();

	public ItemListenerList() {

	}

	public void addListener(ItemListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(ItemListener listener) {
		listeners.remove(listener);
	}

	public void notifyItem(PushInfo pushInfo) {
		for (ItemListener listener : listeners) {
			listener.onItem(pushInfo);
		}
	}
}
