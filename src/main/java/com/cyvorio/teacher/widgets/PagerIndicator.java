/*
 * Keeps a horizontal LinearLayout of tabs inside a horizontal scroll view and tracks the current
 * tab index. setCurrentItem marks that tab selected, scrolls it towards the centre and calls the
 * listener when the index changes. onDraw then paints a bar under that tab. Tabs can be added
 * through addTab or directly through getTabLayout, so each lookup reads the row's children at call
 * time.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of tabs (thumbnails or small views) that scrolls sideways, with a bar under the current
 * tab. The listener hears when the current tab changes.
 */
public class PagerIndicator extends HorizontalScrollView {

	public interface PageIndicatorListener {
		void onPageSelected(int index);
	}

	private static final int BAR_COLOR = 0xff2fb3f2;

	private final LinearLayout tabLayout;
	private final Paint barPaint = new Paint();
	private PageIndicatorListener listener;
	/**
	 * Stays -1 until a tab is chosen; no bar is drawn while it is -1.
	 */
	private int currentItem = -1;

	public PagerIndicator(Context context) {
		this(context, null);
	}

	public PagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Needed for onDraw to run, since view groups skip their own drawing by default.
		setWillNotDraw(false);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		tabLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		barPaint.setColor(BAR_COLOR);
	}

	public void setPageIndicatorListener(PageIndicatorListener listener) {
		this.listener = listener;
	}

	public ViewGroup getTabLayout() {
		return tabLayout;
	}

	/**
	 * Puts a tab of the given width at index (or at the end when index is past it).
	 */
	public void addTab(int index, int width, View tab) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		// The index is clamped: -3 inserts first, and 9 with four tabs appends as the fifth.
		tabLayout.addView(tab, Math.min(Math.max(index, 0), tabLayout.getChildCount()), params);
	}

	/**
	 * Gives every tab the same width.
	 */
	public void setTabWidth(int width) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			View tab = tabLayout.getChildAt(i);
			ViewGroup.LayoutParams params = tab.getLayoutParams();
			params.width = width;
			tab.setLayoutParams(params);
		}
		requestLayout();
	}

	public void setCurrentItem(int index) {
		// Out-of-range indexes are ignored: selection, scroll and listener are all left untouched.
		if (index < 0 || index >= tabLayout.getChildCount()) {
			return;
		}
		boolean changed = index != currentItem;
		currentItem = index;
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			tabLayout.getChildAt(i).setSelected(i == index);
		}
		final View tab = tabLayout.getChildAt(index);
		// Posted so the tab's position is read after pending layout.
		post(new Runnable() {
			@Override
			public void run() {
				// Centres the tab where possible. With a view width of 400, a tab at left 500 and
				// width 100 scrolls to 350. A tab at left 50 gives a negative value, which is kept
				// at 0.
				smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
			}
		});
		invalidate();
		// The listener hears only a change. A repeated call still re-selects the tab and scrolls
		// to it.
		if (changed && listener != null) {
			listener.onPageSelected(index);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (currentItem < 0 || currentItem >= tabLayout.getChildCount()) {
			return;
		}
		View tab = tabLayout.getChildAt(currentItem);
		float height = 2 * getResources().getDisplayMetrics().density;
		// The bar is 2dp tall along the bottom edge and spans the tab from its left to its right.
		canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), barPaint);
	}
}
