package com.cyvorio.teacher.widgets.headerviewpager;

/**
 * A page fragment below a collapsing header.
 */
public interface HeaderScrollListener {

	void setOuterScroller(OuterScroller outerScroller, int pageIndex);

	HeaderScrollView getListView();
}
