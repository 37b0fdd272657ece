/*
 * Intercepts link clicks in the WebView. A URL carrying the "?KNPIC" marker has the marker
 * stripped and is opened in a picture preview, which is pushed by the host fragment set through
 * setBaseUIFragment. Any other URL falls through to the default WebViewClient handling.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.modules.homework.PicturePreviewFragment;

public class ImagePreviewWebView extends WebView {

	public ImagePreviewWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private BaseUIFragment fragment;

	public ImagePreviewWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initWebViewClient();
	}
	
	public void setBaseUIFragment(BaseUIFragment fragment) {
		this.fragment = fragment;
	}
	
	private void initWebViewClient() {
		setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean handled = true;
				int index = url.lastIndexOf("?KNPIC");
				if (index != -1) {
					url = url.substring(0, index);
					openPicturePreview(url);
				} else {
					handled = super.shouldOverrideUrlLoading(view, url);
				}
				return handled;
			}

		});
	}
	
	private void openPicturePreview(String url) {
		// If no host fragment is set, or the fragment is detached from its activity, the click is
		// consumed and no preview opens.
		if (fragment != null && fragment.getActivity() != null) {
			Bundle args = new Bundle();
			args.putString("url", url);
			
			// this.fragment is the host that shows the preview.
			PicturePreviewFragment previewFragment = (PicturePreviewFragment) PicturePreviewFragment.instantiate(this.fragment.getActivity(),
					PicturePreviewFragment.class.getName(), args);
			this.fragment.navigateTo(previewFragment);
		}
	}

}
