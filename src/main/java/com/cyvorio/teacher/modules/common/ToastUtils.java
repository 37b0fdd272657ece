/*
 * Static entry points to the shared ToastManager; every call posts to the main looper, so
 * showToast behaves exactly like postShortToast and works from any thread.
 */
package com.cyvorio.teacher.modules.common;

import android.content.Context;

/**
 * Toast工具
 */
public class ToastUtils {
	public static void postShortToast(Context context, String message) {
		ToastManager.getInstance(context).postShortToast(context, message);
	}

	public static void postShortToastRes(Context context, int messageId) {
		ToastManager.getInstance(context).showShortToastRes(context, messageId);
	}

	public static void showToast(Context context, String message) {
		postShortToast(context, message);
	}

	public static void postLongToast(Context context, String message) {
		ToastManager.getInstance(context).postLongToast(context, message);
	}
}
