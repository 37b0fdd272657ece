/*
 * Shows loading states over a page. Each show variant picks a background colour and a hint and
 * passes them to show, which makes the view visible and raises it. showLoadingDialog instead uses
 * one modal Dialog, created on first use and kept. The setVisibility override ties the two
 * together: any call that hides the view also closes the dialog.
 */
package com.cyvorio.teacher.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.solsabex.framework.app.widget.LoadingView;

/**
 * The app's loading views: an opaque page, a see-through layer, a bare spinner, or a modal
 * dialog for an action the user started. Hiding the view also closes the dialog.
 */
public class LoadingStateView extends LoadingView {

	private final View content;
	private final TextView hintView;
	private Dialog loadingDialog;

	public LoadingStateView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.widget_loading_view, this, true);
		// Clickable, so the layer takes taps instead of passing them to the page underneath.
		setClickable(true);
		content = findViewById(R.id.loading_content);
		hintView = (TextView) findViewById(R.id.loading_hint);
	}

	@Override
	public void showLoading(String hint) {
		// A null hint here shows the default text, as showPageLoading does.
		show(getResources().getColor(R.color.common_translucent_bg), hint);
	}

	@Override
	public void showPageLoading() {
		show(getResources().getColor(R.color.common_page_bg), null);
	}

	@Override
	public void showProgress() {
		// An empty hint hides the text, leaving only the spinner.
		show(Color.TRANSPARENT, "");
	}

	@Override
	public void showTransparentLoading() {
		show(Color.TRANSPARENT, null);
	}

	@Override
	public void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(getContext());
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(new ProgressBar(getContext()));
			// Not cancelable, so back does not close it; it closes only when this view is hidden.
			loadingDialog.setCancelable(false);
			Window window = loadingDialog.getWindow();
			if (window != null) {
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		}
		// Repeated calls reuse the same dialog and show it once.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Both INVISIBLE and GONE count as hidden.
		if (visibility != View.VISIBLE && loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void show(int background, String hint) {
		setBackgroundColor(background);
		// Null means the default text, empty means no text, and any other hint is shown as given.
		if (hint == null) {
			hintView.setText(R.string.common_loading_default);
			hintView.setVisibility(View.VISIBLE);
		} else {
			hintView.setText(hint);
			hintView.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
		}
		content.setVisibility(View.VISIBLE);
		// Goes through the override above, which leaves the dialog alone when the view becomes
		// visible.
		setVisibility(View.VISIBLE);
		bringToFront();
	}
}
