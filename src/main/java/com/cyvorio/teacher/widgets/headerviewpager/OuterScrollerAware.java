package com.cyvorio.teacher.widgets.headerviewpager;

/**
 * A pager adapter that hands the outer scroller on to the pages it creates.
 */
public interface OuterScrollerAware {
	void setOuterScroller(OuterScroller outerScroller);
}
