/*
 * Makes a ListView act as one page under a collapsing header. attachOuterScroller adds a blank
 * header row once; that row reads its height from the outer scroller each time it is measured. It
 * also registers the list under its page index. After that, each scroll callback turns the list's
 * position into a scroll distance and hands it to the outer scroller. This class takes the list's
 * own scroll listener slot, so a listener set from outside is stored and called after each report.
 */
package com.cyvorio.teacher.widgets.headerviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list page below a collapsing header: it keeps a blank header as high as the outer header and
 * reports its scroll to the outer scroller.
 */
public class InnerListView extends ListView implements HeaderScrollView {

	private OuterScroller outerScroller;
	private int pageIndex;
	private Placeholder placeholder;
	private OnScrollListener userScrollListener;

	public InnerListView(Context context) {
		super(context);
		init();
	}

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InnerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Installed through super so the override below does not catch it; it stays the list's
		// only real scroll listener.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (userScrollListener != null) {
					userScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
				reportScroll();
				if (userScrollListener != null) {
					userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		userScrollListener = l;
	}

	@Override
	public void attachOuterScroller(OuterScroller outerScroller, int pageIndex) {
		this.outerScroller = outerScroller;
		this.pageIndex = pageIndex;
		// With a null scroller, reportScroll returns early, so no scroll is reported anywhere.
		if (outerScroller == null) {
			return;
		}
		// The placeholder is added only on the first attach, so attaching again with another index
		// does not stack blank rows.
		if (placeholder == null) {
			placeholder = new Placeholder(getContext());
			addHeaderView(placeholder, null, false);
		}
		outerScroller.registerInnerScroller(pageIndex, this);
		onHeaderHeightChanged();
	}

	@Override
	public void onHeaderHeightChanged() {
		if (placeholder != null) {
			placeholder.requestLayout();
		}
	}

	private void reportScroll() {
		if (outerScroller == null || getChildCount() == 0) {
			return;
		}
		int scrollY;
		// While the placeholder row is still first on screen, its hidden top part is the scroll
		// distance: a top at -120 gives 120. Past it, the full header height is sent, and the
		// outer scroller clamps that to its collapse limit.
		if (getFirstVisiblePosition() == 0) {
			scrollY = -getChildAt(0).getTop();
		} else {
			scrollY = outerScroller.getHeaderHeight();
		}
		outerScroller.onInnerScroll(pageIndex, scrollY);
	}

	/**
	 * The blank header; its height is read from the outer scroller at each measure.
	 */
	private class Placeholder extends View {
		Placeholder(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = outerScroller != null ? outerScroller.getHeaderHeight() : 0;
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}
}
