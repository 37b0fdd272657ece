package com.cyvorio.teacher.modules.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvorio.teacher.R;

/**
 * The guide overlay of an activity: a shaded screen with a tip bubble at a given position; a tap
 * anywhere closes it. Without a position the bubble sits in the middle.
 */
public class DialogHelper {

	private static DialogHelper instance;

	private final Activity activity;
	private Dialog dialog;

	private DialogHelper(Activity activity) {
		this.activity = activity;
	}

	public static synchronized DialogHelper getInstance(Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new DialogHelper(activity);
		}
		return instance;
	}

	public void show() {
		show(null);
	}

	public void show(DialogInterface.OnDismissListener listener) {
		show(-1, -1, listener);
	}

	public void showAt(int y, DialogInterface.OnDismissListener listener) {
		show(y, -1, listener);
	}

	/**
	 * y and x are window pixels of the bubble's top left; -1 centres it in that direction.
	 */
	public void show(int y, int x, DialogInterface.OnDismissListener listener) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		FrameLayout root = new FrameLayout(activity);
		root.setBackgroundColor(activity.getResources().getColor(R.color.common_shade));
		TextView tip = (TextView) LayoutInflater.from(activity).inflate(R.layout.dialog_tip, root, false);
		tip.setText(R.string.common_guide_tip);
		int gravity = (y < 0 ? Gravity.CENTER_VERTICAL : Gravity.TOP)
				| (x < 0 ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
		params.topMargin = Math.max(0, y);
		params.leftMargin = Math.max(0, x);
		root.addView(tip, params);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(root);
		dialog.setOnDismissListener(listener);
		dialog.show();
	}
}
