/*
 * Displays a bitmap with a movable, resizable crop rectangle and cuts the selected part out.
 * setBitmap copies the image and resets state, and the next draw maps the bitmap's bounds through
 * the ImageView's image matrix into displayRect, the on-screen image area, starting the selection
 * as that whole area. Touches either drag the selection or one of four corner handles, always
 * clamped to displayRect with a 30 px minimum size. getSubsetBitmap converts the selection back to
 * bitmap pixels, returns that subset and narrows the display area to it on the following draw.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropCanvas extends ImageView {

    private Bitmap bitmap = null;
    /**
     * Region of the bitmap, in bitmap pixels, that the next refit maps to the screen: the whole
     * bitmap after setBitmap, the last crop after getSubsetBitmap.
     */
    private RectF imageRect = null;

    /**
     * Screen bounds, including padding, that the selection and masks are confined to.
     */
    private RectF displayRect = null;
    /**
     * Current selection in view coordinates; move and drag paths keep it inside displayRect.
     */
    private RectF chooseArea = null;

    private Paint handlePaint = null;
    private Matrix imageMatrix = null;

    /**
     * Pointer position of the last applied move, so each move is handled as a delta from it.
     */
    private int lastX = 0;
    private int lastY = 0;
    private boolean dragging = false;
    private boolean initialized = false;
    // 0 bottom-left, 1 top-left, 2 bottom-right, 3 top-right, -1 none
    private int dragHandle = -1;
    /**
     * Set when imageRect changes; the next draw refits displayRect and resets the selection.
     */
    private boolean needsLayout = false;

    private RectF handleTopLeft = null;
    private RectF handleTopRight = null;
    private RectF handleBottomLeft = null;
    private RectF handleBottomRight = null;

    private RectF maskLeft = null;
    private RectF maskRight = null;
    private RectF maskTop = null;
    private RectF maskBottom = null;
    private Paint maskPaint = null;

    /**
     * Half the side of each handle square, so handles are 30 px across and centred on a corner.
     */
    int handleRadius = 15;

    public CropCanvas(Context context) {
        super(context);
    }

    public CropCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Resets the selection state and builds the paints, but leaves imageRect null and creates no
     * mask rectangles; setBitmap calls it and then fills those in, so setBitmap has to run before
     * the view draws its overlay.
     */
    public void init() {
        this.initialized = true;
        this.handleTopLeft = new RectF();
        this.handleBottomLeft = new RectF();
        this.handleTopRight = new RectF();
        this.handleBottomRight = new RectF();
        this.displayRect = new RectF();
        this.handlePaint = new Paint();
        this.handlePaint.setAntiAlias(true);
        this.handlePaint.setStrokeCap(Paint.Cap.ROUND);
        this.handlePaint.setStrokeJoin(Paint.Join.ROUND);
        this.handlePaint.setColor(Color.parseColor("#4D4D4D"));
        this.handlePaint.setStyle(Paint.Style.FILL);
        // DARKEN keeps the darker of the handle colour and the pixel beneath, so handles never
        // lighten the image.
        this.handlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        this.chooseArea = new RectF();
        updateHandles();
        this.imageRect = null;
        this.needsLayout = true;
        this.maskPaint = new Paint();
        this.maskPaint.setStyle(Paint.Style.FILL);
        // Paint's default colour is black, so with this alpha the masks are half-transparent
        // black.
        this.maskPaint.setAlpha(127);
    }

    public void setBitmap(Bitmap bitmap) {
        init();
        this.imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // A mutable ARGB_8888 copy is kept, and every crop is cut from this full copy rather than
        // from an earlier crop.
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        setImageBitmap(this.bitmap);
        // The mask rectangles exist only from this call on, and drawOverlay draws all four on
        // every frame.
        this.maskBottom = new RectF();
        this.maskLeft = new RectF();
        this.maskRight = new RectF();
        this.maskTop = new RectF();
    }

    public void fitDisplayRect() {
        // The image matrix places bitmap pixels inside the padded content area, so the mapped
        // rectangle still lacks the padding offset added below.
        this.imageMatrix = getImageMatrix();
        this.imageMatrix.mapRect(this.displayRect, this.imageRect);
        // Shifts the edges by the left padding horizontally and the top padding vertically, e.g.
        // padding 10 moves (0,0,200,100) to (10,10,210,110).
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        this.displayRect.set(this.displayRect.left + paddingLeft, this.displayRect.top + paddingTop,
                this.displayRect.right + paddingLeft, this.displayRect.bottom + paddingTop);
        // Each refit resets the selection to the whole shown area and discards any earlier
        // selection.
        this.chooseArea = new RectF(this.displayRect);
        updateHandles();
    }

    /**
     * Converts the selection from screen to bitmap pixels. Example: a 1000 px wide bitmap shown
     * 500 px wide gives scaleW 2. With chooseArea.left 60, the bitmap's on-screen left 10 and
     * width 200, the result is left 100 and right 500. Casts truncate.
     */
    public Bitmap getSubsetBitmap() {
        // The whole bitmap's on-screen bounds, which stay valid after displayRect is refitted to a
        // crop.
        RectF shown = new RectF(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        float scaleW = this.bitmap.getWidth() / (shown.right - shown.left);
        float scaleH = this.bitmap.getHeight() / (shown.bottom - shown.top);
        int left = (int) ((this.chooseArea.left - shown.left) * scaleW);
        int right = (int) ((this.chooseArea.right - this.chooseArea.left) * scaleW + left);
        int top = (int) ((this.chooseArea.top - shown.top) * scaleH);
        int bottom = (int) ((this.chooseArea.bottom - this.chooseArea.top) * scaleH + top);
        // Storing the crop as imageRect and raising needsLayout makes the next draw shrink
        // displayRect and the selection to the cropped region's screen bounds.
        imageRect = new RectF(left, top, right, bottom);
        needsLayout = true;
        // Masks are refreshed here against the old displayRect; the refit itself waits for the
        // next draw.
        updateMasks();
        // createBitmap reads from the full copy, so the selection has to lie inside the shown
        // image for these edges to fall within its pixels.
        return Bitmap.createBitmap(this.bitmap, left, top, right - left, bottom - top);
    }

    public RectF getChooseArea() {
        return chooseArea;
    }

    public void moveChooseArea(int dX, int dY) {
        // If any edge would cross displayRect, the move is replaced by snapping the crossing edges
        // flush to it with the size kept, e.g. left 15, displayRect.left 10 and dX -20 put left at
        // 10. Only the crossing axis changes in that call, so a diagonal drag into the left edge
        // also loses its vertical part.
        if (chooseArea.left + dX < displayRect.left || chooseArea.right + dX > displayRect.right
                || chooseArea.top + dY < displayRect.top || chooseArea.bottom + dY > displayRect.bottom) {
            if (chooseArea.left + dX < displayRect.left) {
                chooseArea.set(displayRect.left, chooseArea.top, displayRect.left + chooseArea.right
                        - chooseArea.left, chooseArea.bottom);
            }
            if (chooseArea.right + dX > displayRect.right) {
                chooseArea.set(displayRect.right + chooseArea.left - chooseArea.right, chooseArea.top,
                        displayRect.right, chooseArea.bottom);
            }

            if (chooseArea.top + dY < displayRect.top) {
                chooseArea.set(chooseArea.left, displayRect.top, chooseArea.right, displayRect.top + chooseArea.bottom
                        - chooseArea.top);
            }
            if (chooseArea.bottom + dY > displayRect.bottom) {
                chooseArea.set(chooseArea.left, displayRect.bottom + chooseArea.top - chooseArea.bottom, chooseArea.right,
                        displayRect.bottom);
            }
        } else {
            chooseArea.set(chooseArea.left + dX, chooseArea.top + dY, chooseArea.right + dX, chooseArea.bottom + dY);
        }
        updateHandles();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The selection test runs first, so a touch more than 10 px inside the selection moves it
        // even near a corner; handles are only tried outside that inset.
        if (event.getAction() == MotionEvent.ACTION_DOWN && initialized) {
            lastX = (int) event.getX();
            lastY = (int) event.getY();
            if (isInChooseArea(lastX, lastY)) {
                dragging = true;
                invalidate();
                return true;
            } else if (selectHandle((int) event.getX(), (int) event.getY())) {
                dragging = true;
                return true;
            }
        }
        // A handle drag takes precedence; with no handle the whole selection moves, but only while
        // it differs from displayRect, since a full-size selection has nowhere to go.
        if (event.getAction() == MotionEvent.ACTION_MOVE && dragging) {
            if (handleDrag((int) event.getX(), (int) event.getY())) {
                return true;
            } else if (chooseArea.left != displayRect.left || chooseArea.top != displayRect.top
                    || chooseArea.right != displayRect.right || chooseArea.bottom != displayRect.bottom) {
                moveChooseArea((int) event.getX() - lastX, (int) event.getY() - lastY);
                // The last position advances only after a move, so the next delta is measured from
                // the last applied point.
                lastX = (int) event.getX();
                lastY = (int) event.getY();
            }
        }
        // Lifting or cancelling clears the handle and the drag flag, so the next press chooses
        // again.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            dragHandle = -1;
            invalidate();
            dragging = false;
        }
        return super.onTouchEvent(event);
    }

    private boolean handleDrag(int x, int y) {
        // Each case passes the delta since the last applied position; code -1 returns false so the
        // caller can fall back to moving the whole selection.
        switch (dragHandle) {
            case 0:
                dragBottomLeft(x - lastX, y - lastY);
                break;
            case 1:
                dragTopLeft(x - lastX, y - lastY);
                break;
            case 2:
                dragBottomRight(x - lastX, y - lastY);
                break;
            case 3:
                dragTopRight(x - lastX, y - lastY);
                break;
            default:
                return false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    public boolean selectHandle(int x, int y) {
        // Handles are tested in code order; on a small selection the enlarged hit boxes overlap,
        // and the first match wins.
        if (isInHandle(x, y, handleBottomLeft)) {
            dragHandle = 0;
            return true;
        } else if (isInHandle(x, y, handleTopLeft)) {
            dragHandle = 1;
            return true;
        } else if (isInHandle(x, y, handleBottomRight)) {
            dragHandle = 2;
            return true;
        } else if (isInHandle(x, y, handleTopRight)) {
            dragHandle = 3;
            return true;
        }
        return false;
    }

    public boolean isInHandle(int x, int y, RectF handle) {
        // The hit box is the handle square widened by 20 px on each side, e.g. a corner at
        // (100,100) accepts x from 65 to 135 inclusive and y strictly between 65 and 135.
        return x >= handle.left - 20 && x <= handle.right + 20 && y > handle.top - 20 && y < handle.bottom + 20;
    }

    private void dragBottomLeft(int dX, int dY) {
        float left = chooseArea.left + dX;
        float right = chooseArea.right;
        float top = chooseArea.top;
        float bottom = chooseArea.bottom + dY;
        // Clamping to displayRect comes first and the 30 px minimum last, so the minimum wins,
        // e.g. left 100, right 200 and dX 90 give left 190, cut back to 170.
        if (left > right - 30 || left < displayRect.left || bottom > displayRect.bottom || bottom < top + 30) {
            if (left < displayRect.left) {
                left = displayRect.left;
            }

            if (bottom > displayRect.bottom) {
                bottom = displayRect.bottom;
            }
            if (chooseArea.left + dX > chooseArea.right - 30) {
                left = chooseArea.right - 30;
            }
            if (chooseArea.bottom + dY < chooseArea.top + 30) {
                bottom = chooseArea.top + 30;
            }
            chooseArea.set(left, top, right, bottom);
        } else {
            chooseArea.set(left, top, right, bottom);
        }
        updateHandles();
    }

    /**
     * Same clamping order as dragBottomLeft, applied to the left and top edges against
     * displayRect's left and top.
     */
    private void dragTopLeft(int dX, int dY) {
        float left = chooseArea.left + dX;
        float right = chooseArea.right;
        float top = chooseArea.top + dY;
        float bottom = chooseArea.bottom;
        if (left > right - 30 || left < displayRect.left || top > bottom - 30 || top < displayRect.top) {
            if (left < displayRect.left) {
                left = displayRect.left;
            }
            if (top < displayRect.top) {
                top = displayRect.top;
            }
            if (left > right - 30) {
                left = right - 30;
            }
            if (top > bottom - 30) {
                top = bottom - 30;
            }
            chooseArea.set(left, top, right, bottom);
        } else {
            chooseArea.set(left, top, right, bottom);
        }
        updateHandles();
    }

    /**
     * The right edge is held inside displayRect and at least 30 px right of left, the top edge
     * inside displayRect and at least 30 px above bottom.
     */
    private void dragTopRight(int dX, int dY) {
        float left = chooseArea.left;
        float right = chooseArea.right + dX;
        float top = chooseArea.top + dY;
        float bottom = chooseArea.bottom;
        if (right > displayRect.right || right < left + 30 || top > bottom - 30 || top < displayRect.top) {
            if (right > displayRect.right) {
                right = displayRect.right;
            }
            if (top < displayRect.top) {
                top = displayRect.top;
            }
            if (right < left + 30) {
                right = left + 30;
            }
            if (top > bottom - 30) {
                top = bottom - 30;
            }
            chooseArea.set(left, top, right, bottom);
        } else {
            chooseArea.set(left, top, right, bottom);
        }
        updateHandles();
    }

    /**
     * The right and bottom edges are held inside displayRect and at least 30 px from left and top.
     */
    private void dragBottomRight(int dX, int dY) {
        float left = chooseArea.left;
        float right = chooseArea.right + dX;
        float top = chooseArea.top;
        float bottom = chooseArea.bottom + dY;
        if (right > displayRect.right || right < left + 30 || bottom > displayRect.bottom || bottom < top + 30) {
            if (right > displayRect.right) {
                right = displayRect.right;
            }
            if (bottom > displayRect.bottom) {
                bottom = displayRect.bottom;
            }
            if (right < left + 30) {
                right = left + 30;
            }
            if (bottom < top + 30) {
                bottom = top + 30;
            }
            chooseArea.set(left, top, right, bottom);
        } else {
            chooseArea.set(left, top, right, bottom);
        }
        updateHandles();
    }

    private void updateHandles() {
        // Each handle is a square of side twice handleRadius centred on its corner; drawOval
        // renders it as a circle.
        handleTopLeft.set(chooseArea.left - handleRadius, chooseArea.top - handleRadius,
                chooseArea.left + handleRadius, chooseArea.top + handleRadius);
        handleBottomLeft.set(chooseArea.left - handleRadius, chooseArea.bottom - handleRadius,
                chooseArea.left + handleRadius, chooseArea.bottom + handleRadius);
        handleTopRight.set(chooseArea.right - handleRadius, chooseArea.top - handleRadius,
                chooseArea.right + handleRadius, chooseArea.top + handleRadius);
        handleBottomRight.set(chooseArea.right - handleRadius, chooseArea.bottom - handleRadius,
                chooseArea.right + handleRadius, chooseArea.bottom + handleRadius);
    }

    public boolean isInChooseArea(float x, float y) {
        float mLeft = getChooseArea().left;
        float mTop = getChooseArea().top;
        float mRight = getChooseArea().right;
        float mBottom = getChooseArea().bottom;

        // A 10 px inset leaves touches on the border free to reach the handle test.
        return x > mLeft + 10 && x < mRight - 10 && y > mTop + 10 && y < mBottom - 10;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any error from the overlay is printed and swallowed, leaving the image from super.onDraw
        // on screen.
        try {
            drawOverlay(canvas);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void drawOverlay(Canvas canvas) {
        // The refit waits until drawing, when the view has been laid out and the image matrix
        // reflects its size; fitDisplayRect does not touch the masks, so the masks drawn on that
        // frame are from before the refit.
        if (needsLayout) {
            fitDisplayRect();
            needsLayout = false;
        } else {
            updateMasks();
        }
        canvas.drawOval(handleTopLeft, handlePaint);
        canvas.drawOval(handleBottomLeft, handlePaint);
        canvas.drawOval(handleTopRight, handlePaint);
        canvas.drawOval(handleBottomRight, handlePaint);

        canvas.drawRect(maskLeft, maskPaint);
        canvas.drawRect(maskRight, maskPaint);
        canvas.drawRect(maskTop, maskPaint);
        canvas.drawRect(maskBottom, maskPaint);
    }

    public void updateMasks() {
        // Left and right strips span the full height, top and bottom only the selection's width,
        // so the four strips cover the area outside the selection without overlapping.
        maskLeft.set(displayRect.left, displayRect.top, chooseArea.left, displayRect.bottom);
        maskRight.set(chooseArea.right, displayRect.top, displayRect.right, displayRect.bottom);
        maskTop.set(chooseArea.left, displayRect.top, chooseArea.right, chooseArea.top);
        maskBottom.set(chooseArea.left, chooseArea.bottom, chooseArea.right, displayRect.bottom);
    }
}
