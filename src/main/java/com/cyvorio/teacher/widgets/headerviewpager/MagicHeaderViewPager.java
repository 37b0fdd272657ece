/*
 * Stacks a ViewPager that fills the frame with a header laid over its top, and moves the header up
 * by the scroll the current page reports. Pages reach it through OuterScroller: they register by
 * index, read getHeaderHeight to keep room free at their top, and send onInnerScroll. onLayout
 * reads the header's measured height. When that height changes, every registered page is told
 * after the layout pass, and the current scroll is applied again. onCreateHeader runs at the end
 * of this constructor, so an implementation cannot rely on its own class's fields being
 * initialised yet.
 */
package com.cyvorio.teacher.widgets.headerviewpager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A ViewPager under a header that collapses as the current page scrolls. The header holds the
 * header views on top and, below them, the tabs area built by onCreateHeader; the tabs area stays
 * pinned at the top once the header views have scrolled away.
 */
public abstract class MagicHeaderViewPager extends FrameLayout implements OuterScroller {

	public interface OnHeaderViewTouchListener {
		boolean onHeaderTouch(View header, MotionEvent ev);
	}

	private final ViewPager viewPager;
	private final LinearLayout headerLayout;
	private final LinearLayout headerViews;
	private final LinearLayout tabsContainer;
	private View tabsArea;
	private View tabStrip;
	private PagerAdapter adapter;
	private OnHeaderViewTouchListener headerTouchListener;
	private final SparseArray<HeaderScrollView> innerScrollers = new SparseArray<HeaderScrollView>();
	private int headerHeight;
	private int currentScroll;

	public MagicHeaderViewPager(Context context) {
		super(context);
		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// One vertical column holds the header views first and the tabs container below them, so
		// the tabs area is the bottom part that stays in view when the column is shifted up.
		headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerViews = new LinearLayout(context);
		headerViews.setOrientation(LinearLayout.VERTICAL);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.VERTICAL);
		headerLayout.addView(headerViews, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		headerLayout.addView(tabsContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Added after the pager, so the header is drawn over the pager's top and gets touches
		// there first.
		addView(headerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		headerLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Without a listener, the touch is left unconsumed.
				return headerTouchListener != null && headerTouchListener.onHeaderTouch(v, event);
			}
		});
		onCreateHeader(tabsContainer);
	}

	/**
	 * Fills the tabs area below the header views; it calls setTabsArea and setPagerSlidingTabStrip.
	 */
	protected abstract void onCreateHeader(LinearLayout container);

	/**
	 * The part of the header that stays visible when the header is collapsed.
	 */
	protected void setTabsArea(View tabsArea) {
		this.tabsArea = tabsArea;
	}

	protected void setPagerSlidingTabStrip(View tabStrip) {
		this.tabStrip = tabStrip;
	}

	public void setPagerAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
		// The adapter gets the scroller before the pager is handed the adapter.
		if (adapter instanceof OuterScrollerAware) {
			((OuterScrollerAware) adapter).setOuterScroller(this);
		}
		viewPager.setAdapter(adapter);
	}

	public int getPageCount() {
		return adapter != null ? adapter.getCount() : 0;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		viewPager.setOnPageChangeListener(listener);
	}

	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
	}

	public void setoffScreenPageLimit(int limit) {
		viewPager.setOffscreenPageLimit(limit);
	}

	public void addHeaderView(View view) {
		// A view that already has a parent is skipped without error, so adding the same view twice
		// does nothing.
		if (view.getParent() == null) {
			headerViews.addView(view, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void removeHeaderView(View view) {
		headerViews.removeView(view);
	}

	public void setHeaderView(View view) {
		headerViews.removeAllViews();
		addHeaderView(view);
	}

	public void setOnHeaderViewTouchListener(OnHeaderViewTouchListener listener) {
		this.headerTouchListener = listener;
	}

	/**
	 * Opens the header fully again over the given time.
	 */
	public void scrollToTop(int durationMs) {
		// Starts from the current collapse and goes through applyScroll, so every frame is clamped
		// the same way; a negative duration counts as zero.
		ValueAnimator animator = ValueAnimator.ofInt(currentScroll, 0);
		animator.setDuration(Math.max(0, durationMs));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyScroll((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	@Override
	public int getHeaderHeight() {
		return headerHeight;
	}

	@Override
	public void onInnerScroll(int pageIndex, int scrollY) {
		// Only the page on show moves the header; reports from the other pages are ignored.
		if (pageIndex == viewPager.getCurrentItem()) {
			applyScroll(scrollY);
		}
	}

	@Override
	public void registerInnerScroller(int pageIndex, HeaderScrollView scrollView) {
		innerScrollers.put(pageIndex, scrollView);
	}

	private void applyScroll(int scrollY) {
		// The header can rise by its full height minus the tabs area. With a 400 px header and 100
		// px tabs, a report of 500 becomes 300, and a negative report becomes 0.
		int pinned = tabsArea != null ? tabsArea.getHeight() : 0;
		int max = Math.max(0, headerHeight - pinned);
		currentScroll = Math.max(0, Math.min(scrollY, max));
		headerLayout.setTranslationY(-currentScroll);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The pager takes all the room it is offered, also under a wrap_content height.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int height = headerLayout.getMeasuredHeight();
		// Compared with the last height so pages are told only on a real change; the posted run
		// happens after this layout pass.
		if (height != headerHeight) {
			headerHeight = height;
			post(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < innerScrollers.size(); i++) {
						innerScrollers.valueAt(i).onHeaderHeightChanged();
					}
					// Applied again because a new height changes the collapse limit.
					applyScroll(currentScroll);
				}
			});
		}
	}
}
