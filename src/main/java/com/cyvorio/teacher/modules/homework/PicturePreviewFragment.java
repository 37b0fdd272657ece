/*
 * Displays a single loaded bitmap in an ImageView driven by a matrix that combines a fitted base
 * transform with the user's zoom and pan. The base matrix fits the bitmap centred in the view and
 * is recomputed when the bitmap arrives or the view's size changes. The zoom matrix holds pinch,
 * double-tap and drag changes on top of it, in view coordinates. Touches go first to a scale
 * detector and, when no pinch is in progress, to a gesture detector for tap, double tap and
 * scroll.
 */
package com.cyvorio.teacher.modules.homework;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;

/**
 * Shows one picture ("url") full screen. Two fingers zoom and one finger moves a zoomed picture;
 * a tap closes the screen.
 */
public class PicturePreviewFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    /**
     * Largest zoom relative to the fitted size; pinching stops at this value.
     */
    private static final float MAX_SCALE = 4f;

    private String url;
    private ImageView imageView;
    /**
     * Maps bitmap pixels to the view so the whole picture fits, centred.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after baseMatrix; identity means the fitted view. It only
     * receives uniform scales and translations, so its X scale is the zoom level.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Set once the image loads; fitBitmap does nothing until then.
     */
    private Bitmap bitmap;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
        setTitleBarVisible(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_picture_preview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        imageView = (ImageView) view.findViewById(R.id.hw2_picture_preview_image);
        // The MATRIX scale type is required for setImageMatrix to take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getActivity(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = currentScale();
                        float factor = detector.getScaleFactor();
                        // Clamps the factor so the result lands on the limit. At scale 3 a factor
                        // of 1.5 would give 4.5, so it becomes 4/3 and the zoom stops at 4; at
                        // scale 1.2 a factor of 0.5 becomes 1/1.2, giving 1.
                        if (scale * factor < 1f) {
                            factor = 1f / scale;
                        } else if (scale * factor > MAX_SCALE) {
                            factor = MAX_SCALE / scale;
                        }
                        // Scaling about the pinch focus keeps the point between the fingers in
                        // place.
                        zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
        final GestureDetector gestureDetector = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        finish();
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // A double tap switches between the fitted and the doubled size.
                        if (currentScale() > 1f) {
                            // Resetting returns to the fitted view and drops any pan as well.
                            zoomMatrix.reset();
                        } else {
                            // Doubles the size about the tap point, going from 1 to 2.
                            zoomMatrix.postScale(2f, 2f, e.getX(), e.getY());
                        }
                        applyMatrix();
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        if (currentScale() > 1f) {
                            // GestureDetector reports distance as the previous position minus the
                            // current one, so it is negated to move the picture with the finger.
                            // At the fitted size, drags are ignored.
                            zoomMatrix.postTranslate(-dx, -dy);
                            applyMatrix();
                        }
                        return true;
                    }
                });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                // While a pinch runs, the gesture detector is skipped so finger movement isn't
                // also taken as a scroll or tap.
                if (!scaleDetector.isInProgress()) {
                    gestureDetector.onTouchEvent(event);
                }
                // Consumes every event so the detectors see the whole gesture from ACTION_DOWN
                // onward.
                return true;
            }
        });
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Refits only when the size changes, which also resets the zoom; layout passes
                // that keep the same size leave the user's zoom alone.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    fitBitmap();
                }
            }
        });
        ImageLoader.getInstance().loadImage(url, "", new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoadComplete(String imageUrl, Bitmap loaded, Object extra) {
                // The view may already be gone when the load finishes, because imageView is nulled
                // in onDestroyViewImpl.
                if (imageView == null) {
                    return;
                }
                if (loaded == null) {
                    // A failed load shows the placeholder centred without scaling, and bitmap
                    // stays null, so fitBitmap does nothing afterwards.
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setImageResource(R.drawable.hw2_picture_default);
                    return;
                }
                bitmap = loaded;
                imageView.setImageBitmap(loaded);
                // If the view has no width yet, this returns early and the layout listener fits
                // the picture once the view is measured.
                fitBitmap();
            }
        });
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        imageView = null;
    }

    /**
     * Reads only the zoom matrix, so 1 means the fitted view whatever the base scale is.
     */
    private float currentScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Fits the picture into the view, centred, and drops any zoom.
     */
    private void fitBitmap() {
        // A width of 0 means the view isn't laid out yet, so there is no target rectangle to fit
        // into.
        if (bitmap == null || imageView == null || imageView.getWidth() == 0) {
            return;
        }
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
        // CENTER keeps the aspect ratio: a 2000x1000 bitmap in a 1000x1000 view is scaled by 0.5
        // and shifted 250 down.
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        zoomMatrix.reset();
        applyMatrix();
    }

    private void applyMatrix() {
        if (imageView == null) {
            return;
        }
        // Copies baseMatrix so it stays unchanged; postConcat applies the zoom after the fit, in
        // view coordinates.
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        imageView.setImageMatrix(matrix);
    }
}
