package com.cyvorio.teacher.base.listener;

import com.cyvorio.teacher.base.database.bean.PushInfo;
import com.cyvorio.teacher.base.services.push.PushObserver;
import com.cyvorio.teacher.base.services.push.PushService;
import com.cyvorio.wb.framework.utils.BaseApp;

/**
 * Sends each PushInfo to every listener in its list, in list order, and its type, when it is a
 * number, as the push code to the push listeners.
 */
public class ItemBroadcaster implements ItemDispatcher, PushService {

	private ItemListenerList listeners = new ItemListenerList();

	private PushObserver pushObserver = new PushObserver();

	public ItemBroadcaster() {

	}

	@Override
	public void dispatch(PushInfo pushInfo) {
		getListeners().notifyItem(pushInfo);
		Integer code = toCode(pushInfo.msgType);
		if (code != null) {
			pushObserver.notifyPush(BaseApp.getAppContext(), code);
		}
	}

	@Override
	public PushObserver getObserver() {
		return pushObserver;
	}

	private static Integer toCode(String msgType) {
		try {
			return Integer.valueOf(msgType);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public ItemListenerList getListeners() {
		return listeners;
	}
}
