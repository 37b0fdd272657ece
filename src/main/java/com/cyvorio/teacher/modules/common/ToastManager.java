/*
 * Keeps one short and one long Toast for the whole app and reuses them, so a new message replaces
 * the text of the visible toast instead of stacking another; showing either kind cancels the
 * other. One lazily built instance on the application context holds both, and the post methods hop
 * to the main looper and show under a shared lock.
 */
package com.cyvorio.teacher.modules.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast管理
 */
class ToastManager {
	private static ToastManager sInstance = null;

	private static Object sLock = new Object();

	private Context context;

	private Toast shortToast;
	private Toast longToast;

	private Handler handler;

	private ToastManager(Context context) {
		handler = new Handler(Looper.getMainLooper());
		this.context = context;
	}

	public static synchronized ToastManager getInstance(Context context) {
		if (sInstance == null) {
			// The application context is stored so the shared instance holds no activity.
			sInstance = new ToastManager(context.getApplicationContext());
		}

		return sInstance;
	}

	public void showShortToast(Context context, String message) {
		if (shortToast == null) {
			shortToast = Toast.makeText(this.context, message,
					Toast.LENGTH_SHORT);
			int x = shortToast.getXOffset();
			// Raises the toast 120 px above the platform's default bottom offset.
			int y = shortToast.getYOffset() + 120;
			shortToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, x,
					y);
		} else {
			// Reusing the existing toast only swaps its text, so repeated messages update in
			// place.
			shortToast.setText(message);
		}

		if (longToast != null) {
			longToast.cancel();
		}

		shortToast.show();
	}

	public void postShortToast(final Context context, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (ToastManager.sLock) {
					showShortToast(ToastManager.this.context, message);
				}
			}
		});
	}

	public void showShortToastRes(Context context, int messageId) {
		// Resolves the text with the application context, then posts it like any other short
		// toast.
		String text = this.context.getString(messageId);
		postShortToast(context, text);
	}

	public void showLongToast(Context context, String message) {
		if (longToast == null) {
			longToast = Toast.makeText(this.context, message, Toast.LENGTH_LONG);
			int x = longToast.getXOffset();
			int y = longToast.getYOffset() + 120;
			longToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, x,
					y);
		} else {
			longToast.setText(message);
		}

		if (shortToast != null) {
			shortToast.cancel();
		}

		longToast.show();
	}

	public void postLongToast(Context context, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (ToastManager.sLock) {
					showLongToast(ToastManager.this.context, message);
				}
			}
		});
	}
}
