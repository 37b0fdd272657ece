/*
 * Shows image guide dialogs for the virtual answering flow, each built by DialogHelper2, and
 * stores in preferences whether the feature is enabled. One lazily created instance keeps at most
 * one dialog: each show dismisses the previous one if it is visible. Every dialog swallows the
 * back key and ignores outside touches, so neither can close it.
 */
package com.cyvorio.teacher.modules.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.util.PreferenceUtils;

/**
 * 虚拟答案弹窗
 */
public class VirtualAnswerDialog {
	
	private Activity activity;

	private Dialog dialog ;
	
	private VirtualAnswerDialog(Activity activity) {
		this.activity = activity;
	}

	private static VirtualAnswerDialog sInstance = null ;
	
	/**
	 * Creates the instance only on the first call; activities passed later are ignored until
	 * release().
	 */
	public static VirtualAnswerDialog getInstance(Activity activity) {
		if (sInstance == null) {
			sInstance = new VirtualAnswerDialog(activity);
		}
		
		return sInstance ;
	}
	
	/**
	 * Clears the shared instance and its dialog reference so the next getInstance starts fresh; it
	 * does not dismiss a dialog that is showing.
	 */
	public void release() {
		dialog = null;
		activity = null;
		sInstance = null;
	}
	
	/**
	 * 是否启用虚拟作答
	 */
	public boolean isVirtualTokenEnabled() {
		// Returns false when the flag has never been stored.
		return PreferenceUtils.getBoolean("prefs_virtual_token", false) ;
	}
	
	/**
	 * 设置虚拟作答标识
	 */
	public void setVirtualTokenEnabled(boolean virtual) {
		PreferenceUtils.putBoolean("prefs_virtual_token", virtual) ;
	}
	
	/**
	 * 显示已批改的答案
	 */
	public void showCorrectedAnswer(Activity activity, View.OnClickListener l) {
		showDialog(activity, R.drawable.icon_virtual_answer_corrected,
				ActivityUtil.dip2px(210), ActivityUtil.dip2px(120), l);
	}

	/**
	 * 显示未批改的答案
	 */
	public void showUncorrectedAnswer(Activity activity, View.OnClickListener l) {
		showDialog(activity, R.drawable.icon_virtual_answer_uncorrected,
				ActivityUtil.dip2px(330), ActivityUtil.dip2px(120), l);
	}
	
	
	/**
	 * 显示开始批改
	 */
	public void showStartCorrect(Activity activity, View.OnClickListener l) {
		showDialog(activity, R.drawable.icon_virtual_startcorrect, 0,
				ActivityUtil.dip2px(70), l);
	}
	
	/**
	 * 显示正在批改
	 */
	public void showCorrect(Activity activity, View.OnClickListener l) {
		showDialog(activity, R.drawable.icon_virtual_correct, 0,
				ActivityUtil.dip2px(76), l);
	}

	/**
	 * 显示批改完成
	 */
	public void showCorrectCompletion(Activity activity, View.OnClickListener l) {
		showDialog(activity, R.drawable.icon_virtual_correct_complition, 0,
				ActivityUtil.dip2px(70), l);
	}

	
	/**
	 * 显示换一题
	 */
	public void showSwapDialog(Activity activity, View.OnTouchListener l) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		// Skips showing when no activity is given or it is finishing, since a dialog cannot attach
		// to such a window.
		if (activity != null && !activity.isFinishing()) {		
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			dialog = DialogHelper2.createDialog(activity, R.drawable.icon_virtual_swap, 0, params, l) ;
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Returning true consumes the back key so it cannot dismiss the dialog; other
					// keys pass through.
					if(keyCode == KeyEvent.KEYCODE_BACK){
						return true;
					}
					
					return false;
				}
			});
					
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}	
	}
	
	/**
	 * 显示指定图片的引导弹窗，返回键不可关闭
	 */
	private void showDialog(Activity activity, int resId, int width, int height, View.OnClickListener l) {
		// Dismisses the dialog from any earlier call so only one is on screen.
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
		if (activity != null&&!activity.isFinishing()) {
			// Any exception while building or showing is printed and the dialog is simply not
			// shown.
			try {
				dialog = DialogHelper2.createDialog(activity, resId, width, height, l);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK){
							return true;
						}

						return false;
					}
				});
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
