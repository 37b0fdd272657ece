package com.cyvorio.teacher.modules.common;

import android.content.Context;

import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.teacher.base.bean.UserAccount;

/**
 * Uploads a recorded file (its path in name) through the upload service; the listener hears of
 * success with the remote key, or of failure.
 */
public class QiniuUploader {

	private static final String SERVICE_NAME = "com.cyvorio.service.upload_qiniu";

	private final Context context;

	public QiniuUploader(Context context) {
		this.context = context.getApplicationContext();
	}

	public void upload(UserAccount file, UploadListener listener) {
		UploadTask task = new UploadTask(1, file != null ? file.name : null);
		UploadService service = (UploadService) context.getSystemService(SERVICE_NAME);
		if (service == null) {
			if (listener != null) {
				listener.onFailure(task, -1, "upload service not registered", "");
			}
			return;
		}
		service.upload(task, listener);
	}
}
