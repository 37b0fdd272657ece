/*
 * Draws a centred row of dots, one per page of the pager's adapter, and fills the current page's
 * dot. setViewPager makes this view the pager's page-change listener, so the page events reach the
 * listener set here through this view. currentPage follows both onPageSelected and setCurrentItem.
 */
package com.cyvorio.teacher.widgets.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * One dot per page of a ViewPager, the current page's dot filled. It listens to the pager itself
 * and passes the page events on to the listener set here.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private static final int FILL_COLOR = 0xff2fb3f2;
	private static final int PAGE_COLOR = 0xffd8d8d8;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Radius 3 dp and gap 8 dp, fixed at construction from the screen density.
	 */
	private final float radius;
	private final float spacing;

	public CirclePageIndicator(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		radius = 3 * density;
		spacing = 8 * density;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// Takes the pager's single listener slot; a listener set on the pager afterwards would
		// replace this view, and the dots would stop following.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setCurrentItem(int item) {
		if (viewPager != null) {
			viewPager.setCurrentItem(item);
		}
		currentPage = item;
		invalidate();
	}

	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	private int getPageCount() {
		return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// The wanted width is the dots plus the gaps plus padding, with one pixel added so the
		// cast does not cut the last dot. At density 2, four dots give 4·12 + 3·16 + 1 = 97 px
		// before padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ Math.max(0, count - 1) * spacing + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		// One page, or none, shows no dot, although the measured size still leaves room for one.
		if (count <= 1) {
			return;
		}
		float total = count * 2 * radius + (count - 1) * spacing;
		// Centres the row: x starts at the first dot's centre, which is half the leftover width
		// plus one radius.
		float x = (getWidth() - total) / 2f + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == currentPage ? FILL_COLOR : PAGE_COLOR);
			canvas.drawCircle(x, y, radius, paint);
			x += 2 * radius + spacing;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
