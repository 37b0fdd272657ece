/*
 * Indicator item for a question position. It shows a 1-based number in a child TextView, whose
 * text grows from 12dp to 15dp when the item is selected. It also stores parent and sub-page
 * indices, clamped at zero, for callers to read back.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.teacher.R;

public class QuestionAnalyizeIndicatorView extends RelativeLayout {

	public QuestionAnalyizeIndicatorView(Context context) {
		super(context);
	}

	public QuestionAnalyizeIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QuestionAnalyizeIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private boolean isSubPage;
	
	private TextView indexText;
	
	private int parentIndex;
	
	private int subPageIndex;

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		
		// Skipped while onFinishInflate has not yet found the TextView.
		if (indexText != null) {
			if (selected)
				indexText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			else
				indexText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		indexText = (TextView) this.findViewById(R.id.question_analyize_indicator_item_index);
	}
	
	public void setIsSubPage(boolean isSubPage) {
		this.isSubPage = isSubPage;
	}
	
	public void setIndex(int index) {
		// Index 0 is shown as "1". onFinishInflate must have run first, because indexText is used
		// here without a null check.
		indexText.setText("" + (index + 1));
	}
	
	public void setParentIndex(int index) {
		// Negative input clamps to 0, so setParentIndex(-1) stores 0.
		if (index < 0)
			index = 0;
		this.parentIndex = index;
	}
	
	public void setSubPageIndex(int index) {
		// Clamps the same way as setParentIndex.
		if (index < 0)
			index = 0;
		this.subPageIndex = index;
	}
	
	public int getParentIndex() {
		return parentIndex;
	}
	
	public int getSubPageIndex() {
		return subPageIndex;
	}

}
