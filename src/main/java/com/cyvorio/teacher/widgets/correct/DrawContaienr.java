package com.cyvorio.teacher.widgets.correct;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Stack;

/**
 * A picture to correct with a layer of freehand marks over it: the raw picture, an optional mark
 * picture (an earlier correction) and the strokes drawn here, kept in picture coordinates so they
 * stay in place at any view size. Strokes can be undone and redone.
 */
public class DrawContaienr extends View {

	/**
	 * Told after every change of the strokes or of the mark picture.
	 */
	public interface RevertListener {
		void onStateChanged();
	}

	/**
	 * One stroke, in picture coordinates.
	 */
	public static class DrawLayer {
		final Path path = new Path();
		final int color;
		final float width;

		DrawLayer(int color, float width) {
			this.color = color;
			this.width = width;
		}
	}

	private static final int STROKE_COLOR = Color.RED;
	private static final float STROKE_WIDTH_DP = 3f;

	private Bitmap rawBitmap;
	private Bitmap markBitmap;
	private Stack<DrawLayer> layers = new Stack<DrawLayer>();
	private final Stack<DrawLayer> undone = new Stack<DrawLayer>();
	private DrawLayer current;
	private boolean editable;
	private boolean touchable = true;
	private RevertListener revertListener;
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private final Matrix inverse = new Matrix();

	public DrawContaienr(Context context) {
		super(context);
		init();
	}

	public DrawContaienr(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DrawContaienr(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setRawBitmap(Bitmap bitmap) {
		rawBitmap = bitmap;
		updateMatrix();
		invalidate();
	}

	public void setMarkBitmap(Bitmap bitmap) {
		markBitmap = bitmap;
		invalidate();
		notifyChanged();
	}

	/**
	 * The mark picture shown under the strokes, or null.
	 */
	public Bitmap getMarkBitmap() {
		return markBitmap;
	}

	/**
	 * The marks as one picture of the raw picture's size: the mark picture with the strokes over
	 * it, on a transparent ground.
	 */
	public Bitmap getDrawingBitmap() {
		int width = rawBitmap != null ? rawBitmap.getWidth() : getWidth();
		int height = rawBitmap != null ? rawBitmap.getHeight() : getHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		if (markBitmap != null) {
			canvas.drawBitmap(markBitmap, null, new RectF(0, 0, width, height), bitmapPaint);
		}
		drawLayers(canvas);
		return result;
	}

	/**
	 * Shows the strokes of the given stack, which is kept and changed in place.
	 */
	public void setLayerStack(Stack<DrawLayer> stack) {
		layers = stack != null ? stack : new Stack<DrawLayer>();
		undone.clear();
		invalidate();
		notifyChanged();
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * Without touch the view only reacts to clicks.
	 */
	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	public void setRevertListener(RevertListener listener) {
		this.revertListener = listener;
	}

	public boolean canForward() {
		return !undone.isEmpty();
	}

	public void forward() {
		if (!undone.isEmpty()) {
			layers.push(undone.pop());
			invalidate();
			notifyChanged();
		}
	}

	public void revert() {
		if (!layers.isEmpty()) {
			undone.push(layers.pop());
			invalidate();
			notifyChanged();
		}
	}

	public void clear() {
		layers.clear();
		undone.clear();
		invalidate();
		notifyChanged();
	}

	public boolean isEmpty() {
		return layers.isEmpty();
	}

	/**
	 * Lets go of the pictures; the view shows nothing until it gets new ones.
	 */
	public void release() {
		rawBitmap = null;
		markBitmap = null;
		current = null;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	private void updateMatrix() {
		matrix.reset();
		if (rawBitmap != null && getWidth() > 0 && getHeight() > 0) {
			matrix.setRectToRect(new RectF(0, 0, rawBitmap.getWidth(), rawBitmap.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		matrix.invert(inverse);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.concat(matrix);
		if (rawBitmap != null) {
			canvas.drawBitmap(rawBitmap, 0, 0, bitmapPaint);
			if (markBitmap != null) {
				canvas.drawBitmap(markBitmap, null,
						new RectF(0, 0, rawBitmap.getWidth(), rawBitmap.getHeight()), bitmapPaint);
			}
		}
		drawLayers(canvas);
		if (current != null) {
			drawLayer(canvas, current);
		}
		canvas.restore();
	}

	private void drawLayers(Canvas canvas) {
		for (DrawLayer layer : layers) {
			drawLayer(canvas, layer);
		}
	}

	private void drawLayer(Canvas canvas, DrawLayer layer) {
		strokePaint.setColor(layer.color);
		strokePaint.setStrokeWidth(layer.width);
		canvas.drawPath(layer.path, strokePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchable || !editable || rawBitmap == null) {
			return super.onTouchEvent(event);
		}
		float[] point = {event.getX(), event.getY()};
		inverse.mapPoints(point);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				float scale = inverse.mapRadius(1f);
				current = new DrawLayer(STROKE_COLOR,
						STROKE_WIDTH_DP * getResources().getDisplayMetrics().density * scale);
				current.path.moveTo(point[0], point[1]);
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (current != null) {
					current.path.lineTo(point[0], point[1]);
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (current != null) {
					current.path.lineTo(point[0], point[1]);
					layers.push(current);
					undone.clear();
					current = null;
					invalidate();
					notifyChanged();
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				current = null;
				invalidate();
				return true;
			default:
				return true;
		}
	}

	private void notifyChanged() {
		if (revertListener != null) {
			revertListener.onStateChanged();
		}
	}
}
