/*
 * Draws the picture through a rounded-rectangle clip that is rebuilt on every draw from the view's
 * current size, so the corners follow any resize.
 */
package com.cyvorio.teacher.widgets.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose picture is clipped to rounded corners.
 */
public class RoundedImageView extends ImageView {

	private static final float CORNER_DP = 6f;

	private final Path clip = new Path();
	private final RectF bounds = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Turns the dp constant into pixels: at density 2.0 the radius is 12 px.
		float radius = CORNER_DP * getResources().getDisplayMetrics().density;
		bounds.set(0, 0, getWidth(), getHeight());
		clip.reset();
		clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		// The save and restore keep the clip to this draw, so later drawing on the canvas is not
		// clipped.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
