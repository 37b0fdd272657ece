/*
 * Draws three views over a ListView without making them children: a pinned header at the top, the
 * index bar on the right edge and a letter preview in the centre. Each is measured and placed by
 * hand, then drawn in dispatchDraw after the rows. Touches that start on the bar are passed to the
 * bar in its own coordinates. The header's title and offset come from configurePinnedHeader,
 * called at each layout; the header shows only with a PinyinIndexAdapter.
 */
package com.cyvorio.teacher.widgets.pinned_listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list whose current section header stays pinned at the top, with a letter bar on the right
 * and a preview of the touched letter in the middle. The header, bar and preview are drawn by the
 * list itself; touches on the bar go to the bar.
 */
public class PinnedHeaderListView extends ListView {

	private View pinnedHeader;
	private IndexBarView indexBar;
	private View previewView;
	private boolean headerVisible;
	private int headerOffset;
	private boolean previewVisible;
	private boolean touchingBar;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		pinnedHeader = view;
		requestLayout();
	}

	public void setIndexBarView(IndexBarView view) {
		indexBar = view;
		requestLayout();
	}

	public void setPreviewView(View view) {
		previewView = view;
		requestLayout();
	}

	/**
	 * Shows the letter in the preview, or hides the preview for null.
	 */
	void showPreview(String letter) {
		// Showing needs both a letter and a preview view; the preview is measured and placed again
		// each time it is shown.
		previewVisible = letter != null && previewView != null;
		if (previewVisible) {
			TextView text = findText(previewView);
			if (text != null) {
				text.setText(letter);
			}
			measureAndLayoutPreview();
		}
		invalidate();
	}

	/**
	 * Puts the header on the section of the first visible row, pushed up by the next section.
	 */
	void configurePinnedHeader(int firstVisible) {
		ListAdapter adapter = getAdapter();
		if (pinnedHeader == null || !(adapter instanceof PinyinIndexAdapter) || adapter.getCount() == 0) {
			headerVisible = false;
			return;
		}
		PinyinIndexAdapter indexAdapter = (PinyinIndexAdapter) adapter;
		headerVisible = true;
		TextView text = findText(pinnedHeader);
		if (text != null) {
			text.setText(indexAdapter.getSectionTitle(firstVisible));
		}
		headerOffset = 0;
		View first = getChildAt(0);
		// Only when the first visible row ends its section does the next section push the header.
		// A row bottom of 30 against a 48 px header gives an offset of -18.
		if (first != null && indexAdapter.isLastInSection(firstVisible)) {
			int bottom = first.getBottom();
			int height = pinnedHeader.getHeight();
			if (bottom < height) {
				headerOffset = bottom - height;
			}
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (pinnedHeader != null) {
			// measureChild sizes each view from its own layout params against the list's specs, so
			// those params decide the bar's width.
			measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
		}
		if (indexBar != null) {
			measureChild(indexBar, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pinnedHeader != null) {
			pinnedHeader.layout(0, 0, getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
			configurePinnedHeader(getFirstVisiblePosition());
		}
		if (indexBar != null) {
			int barWidth = indexBar.getMeasuredWidth();
			indexBar.layout(getMeasuredWidth() - barWidth, 0, getMeasuredWidth(), getMeasuredHeight());
		}
		measureAndLayoutPreview();
	}

	private void measureAndLayoutPreview() {
		if (previewView == null || getWidth() == 0) {
			return;
		}
		ViewGroup.LayoutParams lp = previewView.getLayoutParams();
		// Without fixed layout sizes, the preview is a square a quarter of the list's width: a 720
		// px list gives 180 by 180, centred.
		int w = lp != null && lp.width > 0 ? lp.width : getWidth() / 4;
		int h = lp != null && lp.height > 0 ? lp.height : w;
		previewView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		int left = (getWidth() - w) / 2;
		int top = (getHeight() - h) / 2;
		previewView.layout(left, top, left + w, top + h);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the rows so they lie on top. Each view is translated to its own box by hand,
		// because it is not a child and the list does not place it.
		super.dispatchDraw(canvas);
		if (pinnedHeader != null && headerVisible) {
			canvas.save();
			canvas.translate(0, headerOffset);
			pinnedHeader.draw(canvas);
			canvas.restore();
		}
		if (indexBar != null) {
			canvas.save();
			canvas.translate(indexBar.getLeft(), indexBar.getTop());
			indexBar.draw(canvas);
			canvas.restore();
		}
		if (previewView != null && previewVisible) {
			canvas.save();
			canvas.translate(previewView.getLeft(), previewView.getTop());
			previewView.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isOnBar(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The bar's ownership of a gesture is decided on the down event only, so a drag that
		// leaves the bar keeps moving through the letters until it ends.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchingBar = isOnBar(ev);
		}
		if (touchingBar && indexBar != null) {
			// A shifted copy gives the bar coordinates relative to itself and is recycled
			// afterwards, leaving the list's own event unchanged.
			MotionEvent local = MotionEvent.obtain(ev);
			local.offsetLocation(-indexBar.getLeft(), -indexBar.getTop());
			indexBar.onTouchEvent(local);
			local.recycle();
			invalidate();
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				touchingBar = false;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isOnBar(MotionEvent ev) {
		return indexBar != null && ev.getX() >= indexBar.getLeft() && ev.getX() <= indexBar.getRight()
				&& ev.getY() >= indexBar.getTop() && ev.getY() <= indexBar.getBottom();
	}

	/**
	 * Searches depth first for the first TextView, where header and preview titles are written; a
	 * view without one gets no text.
	 */
	private static TextView findText(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
