/*
 * Receives each push message that an ItemDispatcher passes on.
 */
package com.cyvorio.teacher.base.listener;

import com.cyvorio.teacher.base.database.bean.PushInfo;

public interface ItemListener {
	abstract public void onItem(PushInfo pushInfo);
}
