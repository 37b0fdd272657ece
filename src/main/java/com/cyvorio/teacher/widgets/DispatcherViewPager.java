/*
 * A ViewPager that lets DispatcherWebView pages keep horizontal swipes while they can still scroll
 * sideways, asking the page itself instead of the default check.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class DispatcherViewPager extends ViewPager {
	DispatcherWebView webView;
	public DispatcherViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public DispatcherViewPager(Context context) {
		super(context);
	}
	
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// A finger moving right gives a positive dx, which asks whether the page can scroll toward
		// its left edge, hence -dx; other views get the default check.
		return v instanceof DispatcherWebView ? ((DispatcherWebView) v).canWebViewScroll(-dx)
				: super.canScroll(v, checkV, dx, x, y);
    }
	
	public void setWebView(DispatcherWebView webView) {
		this.webView = webView;
	}
}
