package com.cyvorio.teacher.modules.base;

import android.webkit.WebView;

import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.webactivity.BaseWebView;
import com.cyvorio.teacher.modules.webactivity.OnWebViewListener;
import com.solsabex.framework.app.fragment.BaseUIFragment;

/**
 * A page built around a BaseWebView: receives its page events and tracks whether the page has
 * finished loading. Subclasses override the events they show.
 */
public class BaseWebViewFragment extends BaseUIFragment<FragmentWidgetAccessor> implements OnWebViewListener {

	/**
	 * True once the current page has finished loading; a reload should clear it.
	 */
	protected boolean pageLoaded;

	private boolean pageError;

	/**
	 * Binds the web view to this page: its events come here and its closePage() closes this page.
	 */
	public void initWebView(BaseWebView webView) {
		if (webView == null) {
			return;
		}
		webView.setFragment(this);
		webView.setOnWebViewListener(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		boolean changed = getUserVisibleHint() != isVisibleToUser;
		super.setUserVisibleHint(isVisibleToUser);
		if (changed) {
			onUserVisibleChanged(isVisibleToUser);
		}
	}

	/**
	 * Called when a pager shows or hides this page.
	 */
	public void onUserVisibleChanged(boolean isVisibleToUser) {
	}

	@Override
	public void onPageStarted() {
		pageLoaded = false;
		pageError = false;
	}

	/**
	 * A page that failed keeps the error the subclass put up; a good one takes the overlays away.
	 */
	@Override
	public void onPageFinished() {
		pageLoaded = true;
		if (pageError) {
			hideLoading();
		} else {
			showContent();
		}
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
	}

	@Override
	public void onTitleChanged(String title) {
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		pageError = true;
		hideLoading();
	}

	@Override
	public void onRightTextSet(String value, String launchUrl) {
	}
}
