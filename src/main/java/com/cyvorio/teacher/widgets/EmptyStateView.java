/*
 * Shows an empty-state page over the content. showEmpty fills or hides the icon, title,
 * description and button, binds the click listener to one view, then makes the page visible and
 * raises it above its siblings. The error, no-network and no-result variants pass a message with
 * icon 0 to the two-argument showEmpty.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.solsabex.framework.app.widget.EmptyView;

/**
 * The app's empty page: an icon, a title, a description and a button, laid over the content.
 */
public class EmptyStateView extends EmptyView {

	private final View content;
	private final ImageView iconView;
	private final TextView titleView;
	private final TextView descView;
	private final TextView buttonView;

	public EmptyStateView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.widget_empty_view, this, true);
		setBackgroundColor(getResources().getColor(R.color.common_page_bg));
		// A clickable view consumes taps, so touches on the empty page don't reach the views
		// beneath it.
		setClickable(true);
		content = findViewById(R.id.empty_content);
		iconView = (ImageView) findViewById(R.id.empty_icon);
		titleView = (TextView) findViewById(R.id.empty_title);
		descView = (TextView) findViewById(R.id.empty_desc);
		buttonView = (TextView) findViewById(R.id.empty_button);
		// The content view must carry RelativeLayout params, because setEmptyMargin casts them.
		setEmptyMargin(100);
	}

	@Override
	public void showEmpty(int iconRes, String title, String description, String buttonText,
						  View.OnClickListener listener) {
		// An icon resource of 0 or below hides the icon.
		if (iconRes > 0) {
			iconView.setImageResource(iconRes);
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}
		// Only null falls back to the default string; an empty title stays empty.
		titleView.setText(title != null ? title : getContext().getString(R.string.common_empty_default));
		setTextOrHide(descView, description);
		setTextOrHide(buttonView, buttonText);
		// With no button text the whole page takes the listener. Otherwise only the button takes
		// it and the page's own listener is cleared, so the listener sits on exactly one view.
		if (TextUtils.isEmpty(buttonText)) {
			buttonView.setOnClickListener(null);
			setOnClickListener(listener);
		} else {
			buttonView.setOnClickListener(listener);
			setOnClickListener(null);
		}
		show();
	}

	@Override
	public void showError(String message) {
		showEmpty(0, message);
	}

	@Override
	public void showNoNetwork() {
		showEmpty(0, getContext().getString(R.string.common_empty_no_network));
	}

	public void showNoResult() {
		showEmpty(0, getContext().getString(R.string.common_empty_no_result));
	}

	public void show() {
		setVisibility(View.VISIBLE);
		bringToFront();
	}

	@Override
	public void setEmptyMargin(int marginDp) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
		// The margin is given in dp and converted to pixels, so the constructor's 100 moves the
		// content down by 100dp.
		params.topMargin = ActivityUtil.dip2px(getContext(), marginDp);
		content.setLayoutParams(params);
	}

	private static void setTextOrHide(TextView view, String text) {
		// Null or empty text hides the view and leaves its earlier text in place.
		if (TextUtils.isEmpty(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
	}
}
