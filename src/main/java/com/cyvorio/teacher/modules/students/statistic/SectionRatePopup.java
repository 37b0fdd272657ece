/*
 * Shows a focusable popup with a section name, a class rate and a personal rate at absolute
 * coordinates inside a parent view. The constructor inflates the given layout, finds the three
 * text views and builds the PopupWindow. bindData fills the texts and registers a click listener,
 * and showAt displays the popup. A tap on the content first dismisses the popup and then passes
 * the click on to the registered listener, if there is one.
 */
package com.cyvorio.teacher.modules.students.statistic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;

/**
 * 单元得分率的弹出框
 */
public class SectionRatePopup {
	private PopupWindow popupWindow;
	private View contentView;
	private TextView sectionNameText,classRateText,personalRateText;
	private View.OnClickListener clickListener;
	private Context context;
	
	public SectionRatePopup(Context context,int resLayoutId) {
		this.context = context;
		contentView = View.inflate(context, resLayoutId, null);
		// The popup is dismissed before the click is forwarded, so the listener always runs with
		// the popup already closed.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});
		sectionNameText = (TextView) contentView.findViewById(R.id.section_name_text);
		classRateText = (TextView) contentView.findViewById(R.id.class_rate_text);
		personalRateText = (TextView) contentView.findViewById(R.id.personal_rate_text);
		// The window has a fixed size of 120 by 42 dip, converted to pixels; getPopupWidth and
		// getPopupHeight return these pixel values. The last argument makes the window focusable.
		popupWindow = new PopupWindow(contentView, ActivityUtil.dip2px(120f), ActivityUtil.dip2px(42f), true);
		// The background is an oval filled with the transparent colour, so only the inflated
		// layout is visible.
		popupWindow.setBackgroundDrawable(createBackground());
	}
	
	/**
	 * 设置点击监听，已设置过时不再覆盖
	 */
	public void setItemClickListener(View.OnClickListener listener) {
		// Only the first non-null listener is kept. Because bindData calls this on every bind, a
		// listener passed in a later bindData call is ignored.
		if (clickListener != null) {
			return;
		}
		clickListener = listener;
	}
	
	/**
	 * 绑定数据
	 */
	public void bindData(String sectionName,String classRate,String personalRate,View.OnClickListener listener) {
		// A null argument leaves that view's earlier text in place, so a partial bind keeps the
		// previous values.
		if (sectionName != null) {
			sectionNameText.setText(sectionName);
		}
		if (classRate != null) {
			classRateText.setText(classRate);
		}
		if (personalRate != null) {
			personalRateText.setText(personalRate);
		}
		setItemClickListener(listener);
	}
	
	/**
	 * 展示弹框
	 */
	public void showAt(View parent, float x, float y) {
		// If the popup is already showing, the call does nothing, so calling it again does not
		// move the popup; call dismiss first. The float coordinates are truncated to int.
		if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.showAtLocation(parent,Gravity.NO_GRAVITY, (int) x, (int) y);
		}
	}
	
	/**
	 * 隐藏弹框
	 */
	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	/**
	 * 获取弹框的宽度
	 */
	public int getPopupWidth() {
		return popupWindow.getWidth();
	}
	
	/**
	 * 获取弹框的高度
	 */
	public int getPopupHeight() {
		return popupWindow.getHeight();
	}
	
	/**
	 * 弹框背景
	 */
	private Drawable createBackground() {
		ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
		drawable.getPaint().setColor(context.getResources().getColor(android.R.color.transparent));
		return drawable;
	}
}
