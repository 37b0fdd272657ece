/*
 * A web view page that tells DispatcherViewPager whether it can still scroll horizontally in a
 * given direction.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class DispatcherWebView extends PreviewerWebView {
	
	public DispatcherWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public DispatcherWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public DispatcherWebView(Context context) {
		super(context);
	}
	
	/**
	 * Range is the content width minus the visible width. A negative direction needs an offset
	 * above 0, and any other direction needs an offset below range - 1, e.g. range 500 and offset
	 * 499 already count as the right end. Without horizontal overflow the page reports no
	 * scrolling either way.
	 */
	public boolean canWebViewScroll(int direction) {
		boolean canScroll = true;
		int offset = computeHorizontalScrollOffset();
		int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		if (range == 0)
	    	canScroll = false; 
		else if (direction < 0) {
	    	if (offset <= 0) {
	    		canScroll = false; 
	    	}
		} else {
	    	if (offset >= range - 1) {
	    		canScroll = false; 
	    	}
		}
	    return canScroll;
	}
}
