/*
 * Entry point that hands one received push message to its listeners.
 */
package com.cyvorio.teacher.base.listener;

import com.cyvorio.teacher.base.database.bean.PushInfo;

public interface ItemDispatcher {
	abstract public void dispatch(PushInfo pushInfo);
}
