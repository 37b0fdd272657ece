package com.cyvorio.teacher.widgets.headerviewpager;

/**
 * The container whose header collapses as the scrollable pages below it scroll.
 */
public interface OuterScroller {

	/**
	 * Height of the whole header; every page keeps this much room free at its top.
	 */
	int getHeaderHeight();

	/**
	 * A page reports how far its content has scrolled, in pixels from its top.
	 */
	void onInnerScroll(int pageIndex, int scrollY);

	void registerInnerScroller(int pageIndex, HeaderScrollView scrollView);
}
