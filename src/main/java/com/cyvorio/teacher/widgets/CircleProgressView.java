/*
 * Spinning progress indicator: both constructors switch the bar to indeterminate mode, so it
 * animates without showing a progress value.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A round, indeterminate progress indicator.
 */
public class CircleProgressView extends ProgressBar {

	public CircleProgressView(Context context) {
		super(context);
		setIndeterminate(true);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
