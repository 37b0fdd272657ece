package com.cyvorio.teacher.widgets.headerviewpager;

/**
 * A scrollable page content below a collapsing header.
 */
public interface HeaderScrollView {

	/**
	 * Joins the page to its outer scroller; a null scroller is kept until a real one comes.
	 */
	void attachOuterScroller(OuterScroller outerScroller, int pageIndex);

	/**
	 * The header changed its height: the room kept free at the top follows.
	 */
	void onHeaderHeightChanged();
}
