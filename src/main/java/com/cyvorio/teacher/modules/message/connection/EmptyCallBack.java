/*
 * Gives EMCallBack an empty onProgress so subclasses supply only onSuccess and onError.
 */
package com.cyvorio.teacher.modules.message.connection;

import com.easemob.EMCallBack;

public abstract class EmptyCallBack implements EMCallBack {
	public EmptyCallBack() {
	}

	@Override
	public void onProgress(int progress, String status) {
	}
}
