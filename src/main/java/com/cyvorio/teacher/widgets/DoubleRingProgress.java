/*
 * Draws two concentric progress rings in the largest square centred in the view. Each setter
 * clamps its rate and asks for a redraw. onDraw paints the outer ring, shrinks the shared oval and
 * paints the inner ring. drawRing relies on onDraw having set the oval and stroke width first,
 * since both rings share one Paint and one RectF.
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
 * Two concentric rings filled by two rates from 0 to 1, e.g. the class's accuracy outside and
 * the average inside.
 */
public class DoubleRingProgress extends View {

	private float outerRate;
	private float innerRate;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public DoubleRingProgress(Context context) {
		super(context);
		init();
	}

	public DoubleRingProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOutterProgress(float rate) {
		outerRate = clamp(rate);
		invalidate();
	}

	public void setInnerProgress(float rate) {
		innerRate = clamp(rate);
		invalidate();
	}

	private static float clamp(float rate) {
		// NaN becomes 0 and other values are pinned to the range, e.g. 1.4 gives 1 and -0.2 gives
		// 0.
		return Float.isNaN(rate) ? 0f : Math.max(0f, Math.min(1f, rate));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float stroke = 8 * density;
		float gap = 4 * density;
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		paint.setStrokeWidth(stroke);

		// Insetting by half the stroke keeps the stroke inside the square. With density 2 and a
		// 200x300 view, the stroke is 16px, size is 200 and top is 50, giving the oval (8, 58,
		// 192, 242).
		oval.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);
		drawRing(canvas, 0xffe8e8e8, 0xff2fb3f2, outerRate);
		// Moving in by a stroke plus the gap on each side, 24px in that example, gives the inner
		// oval (32, 82, 168, 218).
		oval.inset(stroke + gap, stroke + gap);
		drawRing(canvas, 0xffe8e8e8, 0xffffb44c, innerRate);
	}

	private void drawRing(Canvas canvas, int bgColor, int fgColor, float rate) {
		paint.setColor(bgColor);
		canvas.drawArc(oval, 0, 360, false, paint);
		if (rate > 0) {
			paint.setColor(fgColor);
			// The arc starts at the top (-90 degrees) and sweeps clockwise, so 0.25 draws 90
			// degrees. A zero rate is skipped, so the round cap leaves no dot.
			canvas.drawArc(oval, -90, 360 * rate, false, paint);
		}
	}
}
