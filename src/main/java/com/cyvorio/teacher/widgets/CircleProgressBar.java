/*
 * Draws a progress ring from a few fields; each setter clamps or stores its value and then
 * invalidates, so any change repaints. The ring is the largest centred square inside the padding,
 * shrunk by half the wider stroke so neither stroke is cut at the edges. Both arcs share one
 * Paint, whose colour and width are switched before each draw.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0-100). The ring may leave a gap at the bottom
 * (the breach, in degrees); the background ring is drawn under the filled part.
 */
public class CircleProgressBar extends View {

	private int progress;
	private int strokeWidth;
	private int bgStrokeWidth;
	private int breachDegrees;
	private int bgColor = Color.LTGRAY;
	private int fgColor = Color.BLUE;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleProgressBar(Context context) {
		super(context);
		init();
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Default stroke of 3dp converted to pixels, for example 6 at density 2.
		int width = Math.round(3 * getResources().getDisplayMetrics().density);
		strokeWidth = width;
		bgStrokeWidth = width;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void setStrokeWidth(int width) {
		this.strokeWidth = width;
		invalidate();
	}

	public void setBgStrokeWidth(int width) {
		this.bgStrokeWidth = width;
		invalidate();
	}

	/**
	 * The open part of the ring at the bottom, in degrees.
	 */
	public void setBreachDegrees(int degrees) {
		// The upper bound of 359 keeps at least one degree of ring drawn.
		this.breachDegrees = Math.max(0, Math.min(359, degrees));
		invalidate();
	}

	public void setColors(int bgColor, int fgColor) {
		this.bgColor = bgColor;
		this.fgColor = fgColor;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = Math.max(strokeWidth, bgStrokeWidth) / 2f;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
		oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
		// drawArc measures angles clockwise from 3 o'clock, so 90 is the bottom. With a 60 degree
		// breach the ring starts at 120 and sweeps 300, ending at 60, which leaves the gap centred
		// on the bottom.
		float sweep = 360f - breachDegrees;
		float start = 90f + breachDegrees / 2f;

		paint.setColor(bgColor);
		paint.setStrokeWidth(bgStrokeWidth);
		canvas.drawArc(oval, start, sweep, false, paint);
		if (progress > 0) {
			paint.setColor(fgColor);
			paint.setStrokeWidth(strokeWidth);
			// The fill is a share of the open ring, not of 360: progress 50 with a 60 degree
			// breach sweeps 150 degrees, from 120 up to the top at 270.
			canvas.drawArc(oval, start, sweep * progress / 100f, false, paint);
		}
	}
}
