/*
 * Lays out children left to right in rows. onMeasure and onLayout walk the visible children in the
 * same order with the same wrap rule, so the measured height matches the rows placed. A child's
 * width includes its side margins, its height includes its top and bottom margins, and a row is as
 * tall as its tallest child. The label helpers clear the layout and rebuild it from a list,
 * turning each item into a single-line centred TextView via String.valueOf.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.base.utils.ActivityUtil;

import java.util.List;

/**
 * A layout that places its children left to right and wraps them into new rows, with helpers that
 * fill it with text labels.
 */
public class FlowLayout extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClicked(int position, View v);
	}

	public interface OnItemLongClickListener {
		void onLongClicked(int position, View v);
	}

	/**
	 * checkLayoutParams accepts only this class. The framework therefore converts other params
	 * through generateLayoutParams, which is what lets onMeasure and onLayout cast to
	 * MarginLayoutParams.
	 */
	public static class LayoutParams extends MarginLayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Plain labels in one colour.
	 */
	public void setLabels(Context context, List<?> items, int textSp, int color, int bgRes) {
		// The defaults are 8dp horizontal padding, 4dp vertical padding and a 5dp gap.
		setLabels(context, items, textSp, color, bgRes, 8, 4, 5);
	}

	/**
	 * Plain labels with the given inner padding and gap, all in dp.
	 */
	public void setLabels(Context context, List<?> items, int textSp, int color, int bgRes,
						  int paddingHDp, int paddingVDp, int gapDp) {
		removeAllViews();
		// Null items leave the layout empty, because the old children were already removed.
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			TextView label = newLabel(context, String.valueOf(items.get(i)), textSp, bgRes,
					paddingHDp, paddingVDp);
			label.setTextColor(color);
			// The gap is a right and bottom margin, so there is none before the first label or
			// above the first row.
			addView(label, newParams(gapDp));
		}
	}

	/**
	 * Labels whose colours follow their selected state; each carries its index as tag and the
	 * given positions start selected.
	 */
	public void showLabels(Context context, List<?> items, int textSp, ColorStateList colors,
						   int bgRes, List<Integer> selected, final OnItemClickListener clickListener,
						   final OnItemLongClickListener longClickListener) {
		removeAllViews();
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			// A final copy of the index for the listeners to capture.
			final int position = i;
			TextView label = newLabel(context, String.valueOf(items.get(i)), textSp, bgRes, 8, 4);
			if (colors != null) {
				label.setTextColor(colors);
			}
			// The tag is the boxed index, so a shared listener can read the position back from the
			// view.
			label.setTag(i);
			// contains boxes i to an Integer, so it matches the Integer values in the list.
			label.setSelected(selected != null && selected.contains(i));
			if (clickListener != null) {
				label.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickListener.onItemClicked(position, v);
					}
				});
			}
			if (longClickListener != null) {
				label.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						longClickListener.onLongClicked(position, v);
						// Returning true consumes the long press, so no click follows it.
						return true;
					}
				});
			}
			addView(label, newParams(5));
		}
	}

	public void setLabels(Context context, List<?> items, int textSp, ColorStateList colors,
						  int bgRes, List<Integer> selected, OnItemLongClickListener longClickListener,
						  OnItemClickListener clickListener) {
		// Same as showLabels, with the two listeners taken in the other order.
		showLabels(context, items, textSp, colors, bgRes, selected, clickListener, longClickListener);
	}

	/**
	 * Fixed-size option buttons; each carries its index as tag and the selected ones are marked.
	 */
	public void setSelectableItems(Context context, List<?> items, int textSp, int widthPx,
								   int heightPx, ColorStateList colors, int bgRes,
								   List<Integer> selected, OnClickListener listener,
								   OnLongClickListener longClickListener) {
		removeAllViews();
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			TextView item = newLabel(context, String.valueOf(items.get(i)), textSp, bgRes, 0, 0);
			if (colors != null) {
				item.setTextColor(colors);
			}
			item.setTag(i);
			item.setSelected(selected != null && selected.contains(i));
			// Every item gets the same two listeners, which tell items apart by their tag.
			item.setOnClickListener(listener);
			item.setOnLongClickListener(longClickListener);
			// The size is fixed in pixels, while the margins are in dp.
			LayoutParams params = new LayoutParams(widthPx, heightPx);
			params.rightMargin = ActivityUtil.dip2px(context, 10);
			params.bottomMargin = ActivityUtil.dip2px(context, 10);
			addView(item, params);
		}
	}

	private TextView newLabel(Context context, String text, int textSp, int bgRes, int paddingHDp,
							  int paddingVDp) {
		TextView label = new TextView(context);
		label.setText(text);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSp);
		label.setGravity(Gravity.CENTER);
		label.setSingleLine(true);
		// A bgRes of 0 keeps the TextView's default background.
		if (bgRes != 0) {
			label.setBackgroundResource(bgRes);
		}
		int h = ActivityUtil.dip2px(context, paddingHDp);
		int v = ActivityUtil.dip2px(context, paddingVDp);
		label.setPadding(h, v, h, v);
		return label;
	}

	private LayoutParams newParams(int gapDp) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.rightMargin = ActivityUtil.dip2px(getContext(), gapDp);
		params.bottomMargin = ActivityUtil.dip2px(getContext(), gapDp);
		return params;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// In UNSPECIFIED mode there is no width limit, so every child fits on one row.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int totalHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Each child is measured against the full parent spec with nothing counted as used, so
			// its size does not depend on its row.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// A new row starts only when the current row already holds a child, so a child wider
			// than the line still sits alone on its own row. Example: with a line of 300 and
			// widths 120, 120 and 100, the rows are 240 and 100 wide and usedWidth is 240.
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				usedWidth = Math.max(usedWidth, lineWidth);
				totalHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		// Closes the last row, which the loop never adds.
		usedWidth = Math.max(usedWidth, lineWidth);
		totalHeight += lineHeight;
		// EXACTLY keeps the given width. AT_MOST takes the widest row plus padding, capped at the
		// limit. UNSPECIFIED takes the widest row plus padding.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: usedWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// Same rule as onMeasure: wrap only when the row is not empty and the child plus its
			// margins would pass the right padding edge.
			if (x > getPaddingLeft() && x + lp.leftMargin + childWidth + lp.rightMargin > maxRight) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + childWidth, top + childHeight);
			x += lp.leftMargin + childWidth + lp.rightMargin;
			// The row height includes the vertical margins, matching the height sum in onMeasure.
			lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}
}
