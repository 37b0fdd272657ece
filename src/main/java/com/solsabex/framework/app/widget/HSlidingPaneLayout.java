/*
 * Stacks all children at the top-left inside the padding and shifts the one set by setDragView
 * right by slideOffset times the inner width, dimming it with the fade colour as it moves. The
 * offset changes by a rightward drag that starts on the drag view or by a settle that slideTo
 * posts frame by frame to stepSettle. A settle ends in onSettled, which reports open or closed.
 * preservedOpenState keeps the end state across detach, saved instance state and the time before
 * attach. Touches are ignored while a settle runs.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * 横向滑动面板：拖动视图可向右滑出。
 * Offset 0 is closed (the drag view in place), 1 is open (the drag view slid off to the right).
 * openPane() slides it away and reports onPanelOpened; closePane() brings it back and reports
 * onPanelClosed. An open started by openPane() runs to its end: a closePane() while it runs is
 * ignored, so "openPane(); closePane();" and "prepareOpen(); openPane();" both dismiss.
 */
public class HSlidingPaneLayout extends ViewGroup {

    /**
     * onPanelSlide fires after each move of the drag view; onPanelOpened and onPanelClosed fire
     * only from onSettled, when the offset has reached 1 or 0.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelOpened(View panel);

        void onPanelClosed(View panel);
    }

    /**
     * The top byte is used as the peak alpha of the dim, reached at offset 1, and the low three
     * bytes as its colour.
     */
    private static final int DEFAULT_FADE_COLOR = 0xcccccccc;
    /** Duration of a slide over the whole width, in ms. */
    private static final int SETTLE_DURATION = 250;
    /** A settle never takes more frames than this, whatever the clock says. */
    private static final int MAX_SETTLE_FRAMES = 60;
    /** dips per second */
    private static final int MIN_FLING_VELOCITY = 400;

    private final Interpolator interpolator = new DecelerateInterpolator();
    /**
     * touchSlop is in pixels; minFlingVelocity is 400 dp/s turned into px/s, e.g. 1200 px/s at
     * density 3.
     */
    private final int touchSlop;
    private final float minFlingVelocity;

    private int sliderFadeColor = DEFAULT_FADE_COLOR;
    private PanelSlideListener panelSlideListener;
    private View dragView;
    private boolean dragable = true;

    /**
     * slideOffset stays in [0, 1] once set through setSlideOffset; dismissing is set by openPane
     * and cleared only when a slide ends at either end or by the early path of slideTo.
     */
    private float slideOffset = 0f;
    private boolean preservedOpenState = false;
    private boolean dismissing = false;

    /**
     * Settle state: start and target offsets, start time in uptime ms, a duration scaled to
     * distance, and a frame count for the cap.
     */
    private boolean settling = false;
    private float settleFrom;
    private float settleTo;
    private long settleStart;
    private int settleDuration;
    private int settleFrames;

    /**
     * Per-gesture touch state, reset by startTouch and endTouch.
     */
    private boolean isDragging = false;
    private boolean touchOnDragView = false;
    private float initialMotionX;
    private float initialMotionY;
    private float dragStartOffset;
    private VelocityTracker velocityTracker;

    /**
     * Reposted for every frame while settling is true.
     */
    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            stepSettle();
        }
    };

    public HSlidingPaneLayout(Context context) {
        this(context, null);
    }

    public HSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = MIN_FLING_VELOCITY * context.getResources().getDisplayMetrics().density;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    /**
     * Colour laid over the drag view as it slides away; 0 turns the fade off.
     */
    public void setSliderFadeColor(int color) {
        sliderFadeColor = color;
        // The layout pass is needed because onLayout recomputes dimWhenOffset from the colour's
        // alpha byte.
        requestLayout();
        invalidate();
    }

    public void setDragView(View view) {
        dragView = view;
        // The next layout marks the new view as slideable and places it at the current offset.
        requestLayout();
    }

    public void setDragable(boolean dragable) {
        this.dragable = dragable;
    }

    /**
     * Without a drag view the offset is not applied to anything, so the stored flag answers.
     */
    private boolean isOpen() {
        return dragView == null ? preservedOpenState : slideOffset >= 1f;
    }

    /**
     * Stops a slide under way, so that the next openPane() starts from where the drag view is.
     */
    public void prepareOpen() {
        stopSettle();
        isDragging = false;
    }

    /**
     * Always returns true, as no path of slideTo returns false.
     */
    public boolean openPane() {
        dismissing = true;
        return slideTo(1f);
    }

    /**
     * Returns false only while an open started by openPane has not yet settled.
     */
    public boolean closePane() {
        if (dismissing) {
            return false;
        }
        return slideTo(0f);
    }

    private boolean slideTo(float target) {
        if (dragView == null || !ViewCompat.isAttachedToWindow(this)) {
            // Not shown yet: the state is applied at the first layout, without callbacks.
            preservedOpenState = target >= 1f;
            slideOffset = target;
            // Cleared here because no onSettled runs on this path, so a later closePane is not
            // blocked.
            dismissing = false;
            return true;
        }
        // A settle in flight is dropped; the new one starts from the current offset, not from the
        // old target.
        stopSettle();
        if (getWidth() == 0) {
            // Attached but not laid out: nothing to animate.
            setSlideOffset(target);
            onSettled();
            return true;
        }
        settleFrom = slideOffset;
        settleTo = target;
        settleStart = SystemClock.uptimeMillis();
        // E.g. from 0.2 to 1 gives 250 * 0.8 = 200 ms; the floor of 1 keeps stepSettle from
        // dividing by zero when the distance is 0.
        settleDuration = Math.max(1, (int) (SETTLE_DURATION * Math.abs(target - slideOffset)));
        settleFrames = 0;
        settling = true;
        // The first step runs on the next animation frame, not now.
        ViewCompat.postOnAnimation(this, settleStep);
        return true;
    }

    private void stepSettle() {
        if (!settling) {
            return;
        }
        settleFrames++;
        // E.g. 100 ms into a 200 ms settle from 0.2 to 1: t = 0.5, the decelerate curve gives 1 -
        // (1 - 0.5)^2 = 0.75, so the offset becomes 0.2 + 0.8 * 0.75 = 0.8.
        float t = (SystemClock.uptimeMillis() - settleStart) / (float) settleDuration;
        if (t >= 1f || settleFrames >= MAX_SETTLE_FRAMES) {
            settling = false;
            setSlideOffset(settleTo);
            onSettled();
        } else {
            setSlideOffset(settleFrom + (settleTo - settleFrom) * interpolator.getInterpolation(Math.max(t, 0f)));
            ViewCompat.postOnAnimation(this, settleStep);
        }
    }

    private void stopSettle() {
        settling = false;
        // removeCallbacks drops a queued step, and clearing settling makes a step already
        // dispatched return at once.
        removeCallbacks(settleStep);
    }

    /**
     * An offset strictly between 0 and 1 reports nothing and leaves dismissing set.
     */
    private void onSettled() {
        if (slideOffset >= 1f) {
            preservedOpenState = true;
            dismissing = false;
            if (panelSlideListener != null) {
                panelSlideListener.onPanelOpened(dragView);
            }
        } else if (slideOffset <= 0f) {
            preservedOpenState = false;
            dismissing = false;
            if (panelSlideListener != null) {
                panelSlideListener.onPanelClosed(dragView);
            }
        }
    }

    private void setSlideOffset(float offset) {
        // Clamped, so a drag past either edge pins the offset at 0 or 1.
        slideOffset = Math.max(0f, Math.min(1f, offset));
        // A drag view that is not a child here keeps only the stored number: no move and no
        // callback.
        if (dragView != null && dragView.getParent() == this) {
            // E.g. no padding or margin, width 1080, offset 0.5: left is 540, and
            // offsetLeftAndRight shifts the view by the difference without a new layout pass.
            int left = getPaddingLeft() + ((LayoutParams) dragView.getLayoutParams()).leftMargin
                    + (int) (slideOffset * getSlideRange());
            dragView.offsetLeftAndRight(left - dragView.getLeft());
            invalidate();
            if (panelSlideListener != null) {
                panelSlideListener.onPanelSlide(dragView, slideOffset);
            }
        }
    }

    private int getSlideRange() {
        // Inner width, 0 before the first layout.
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Snaps to the stored end state and drops any partial offset.
        slideOffset = preservedOpenState ? 1f : 0f;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A settle cut off by detach jumps to its target and still reports, so listeners still see
        // the end of an openPane.
        boolean wasSettling = settling;
        stopSettle();
        if (wasSettling) {
            setSlideOffset(settleTo);
            onSettled();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are stacked, so the size is the largest child plus margins and padding, not the
        // sum.
        int maxWidth = 0;
        int maxHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(maxWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(maxHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Computed from the new bounds passed in, the same inner width as getSlideRange.
        int range = r - l - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.slideable = child == dragView;
            // Only the drag view is dimmed, and only when the fade colour's alpha byte is
            // non-zero.
            lp.dimWhenOffset = lp.slideable && (sliderFadeColor >>> 24) != 0;
            int left = getPaddingLeft() + lp.leftMargin;
            if (lp.slideable) {
                left += (int) (slideOffset * range);
            }
            int top = getPaddingTop() + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp.dimWhenOffset && slideOffset > 0f) {
            // E.g. an alpha byte of 204 at offset 0.5 gives 102, joined with the colour's low 24
            // bits.
            int alpha = (int) ((sliderFadeColor >>> 24) * slideOffset);
            // Made lazily once per child and reused on later frames.
            if (lp.dimPaint == null) {
                lp.dimPaint = new Paint();
            }
            lp.dimPaint.setColor((alpha << 24) | (sliderFadeColor & 0xffffff));
            // Drawn after the child so the dim lies over it.
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), lp.dimPaint);
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!dragable || dragView == null || settling) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchOnDragView && !isDragging) {
                    float dx = x - initialMotionX;
                    float dy = y - initialMotionY;
                    // A drag starts only on a rightward move past the slop that is more horizontal
                    // than vertical, and only if no view under the finger can scroll toward its
                    // start.
                    if (dx > touchSlop && dx > Math.abs(dy)
                            && !canScroll(dragView, (int) dx, (int) x, (int) y)) {
                        startDrag();
                    }
                }
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
        }
        // Returning true takes the rest of the gesture away from the children.
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragable || dragView == null || settling) {
            return false;
        }
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // Claims the event stream only when the touch landed on the drag view.
                return touchOnDragView;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (!isDragging && touchOnDragView) {
                    float dx = x - initialMotionX;
                    if (dx > touchSlop && dx > Math.abs(ev.getY() - initialMotionY)) {
                        startDrag();
                    }
                }
                if (isDragging) {
                    int range = getSlideRange();
                    if (range > 0) {
                        // E.g. range 1000 px, start offset 0, finger 300 px past the shifted
                        // origin: offset 0.3.
                        setSlideOffset(dragStartOffset + (x - initialMotionX) / range);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                trackVelocity(ev);
                if (isDragging) {
                    // Units of 1000 give pixels per second, the same unit as minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    float xvel = velocityTracker.getXVelocity();
                    // endTouch recycles the tracker, so the velocity must be read first.
                    endTouch();
                    // Opens on a fast rightward fling, or past half way unless flung left fast;
                    // e.g. with a minimum of 1200, offset 0.6 at -100 px/s opens, while -1500 px/s
                    // slides back.
                    if (xvel > minFlingVelocity || (xvel > -minFlingVelocity && slideOffset > 0.5f)) {
                        openPane();
                    } else {
                        // slideTo is called directly, so the dismissing check in closePane does
                        // not apply.
                        slideTo(0f);
                    }
                } else {
                    endTouch();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    endTouch();
                    slideTo(0f);
                } else {
                    endTouch();
                }
                return true;
        }
        return true;
    }

    private void startTouch(MotionEvent ev) {
        initialMotionX = ev.getX();
        initialMotionY = ev.getY();
        isDragging = false;
        // Hit-tests the drag view's current bounds, which already include the slide.
        touchOnDragView = initialMotionX >= dragView.getLeft() && initialMotionX < dragView.getRight()
                && initialMotionY >= dragView.getTop() && initialMotionY < dragView.getBottom();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
    }

    private void startDrag() {
        isDragging = true;
        dragStartOffset = slideOffset;
        // The drag starts where the slop was crossed, so the view does not jump.
        initialMotionX += touchSlop;
        if (getParent() != null) {
            // Keeps scrolling parents from taking the gesture once the drag has begun.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void endTouch() {
        isDragging = false;
        touchOnDragView = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Whether a view under (x, y) inside v can itself scroll in the direction of dx.
     */
    private boolean canScroll(View v, int dx, int x, int y) {
        // Walks children from the top-most down, turning the point into each child's space using
        // this view's position and scroll.
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int cx = x + scrollX - v.getLeft();
                int cy = y + scrollY - v.getTop();
                if (child.getVisibility() == VISIBLE
                        && cx >= child.getLeft() && cx < child.getRight()
                        && cy >= child.getTop() && cy < child.getBottom()
                        && canScroll(child, dx, cx, cy)) {
                    return true;
                }
            }
        }
        // The drag view itself never counts, so only views inside it can block its drag; for a
        // rightward dx this asks whether the view can scroll back toward its start.
        return v != dragView && v.canScrollHorizontally(-dx);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        // Only the end state is saved; a partial offset is saved as closed.
        ss.isOpen = isOpen();
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Both fields are set so that isOpen agrees whether or not a drag view exists; the layout
        // request then places the drag view.
        preservedOpenState = ss.isOpen;
        slideOffset = ss.isOpen ? 1f : 0f;
        requestLayout();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Default child params fill this view.
        return new LayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams
                ? new LayoutParams((MarginLayoutParams) p)
                : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of other classes are rejected, so added views get theirs converted through
        // generateLayoutParams.
        return p instanceof LayoutParams && super.checkLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Child layout params carrying a weight read from layout_weight, defaulting to 0.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams
    {
      // android.R.attr.layout_weight
      private static final int[] ATTRS = { 16843137 };
      /**
       * dimPaint, dimWhenOffset and slideable are filled in by onLayout and drawChild on each
       * pass, not by callers.
       */
      Paint dimPaint;
      boolean dimWhenOffset;
      boolean slideable;
      public float weight = 0.0F;

      public LayoutParams()
      {
        super(MATCH_PARENT, MATCH_PARENT);
      }

      public LayoutParams(Context context, AttributeSet attrs)
      {
        super(context, attrs);
        // Index 0 refers to the single entry in ATTRS.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        this.weight = a.getFloat(0, 0.0F);
        a.recycle();
      }

      public LayoutParams(ViewGroup.LayoutParams source)
      {
        super(source);
      }

      public LayoutParams(ViewGroup.MarginLayoutParams source)
      {
        super(source);
      }
    }

    /**
     * Saves only the open flag, after the superclass state.
     */
    static class SavedState extends View.BaseSavedState
    {
      /**
       * Rebuilds a SavedState from a parcel, as Parcelable needs.
       */
      public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
        public SavedState createFromParcel(Parcel in) {
          return new SavedState(in);
        }

        public SavedState[] newArray(int size) {
          return new SavedState[size];
        }
      };
      boolean isOpen;

      private SavedState(Parcel in)
      {
        super(in);
        // Read after the superclass state, matching writeToParcel; any non-zero int counts as open.
        int openFlag = in.readInt();
        boolean open = false;
        if (openFlag != 0)
          open = true;
        this.isOpen = open;
      }

      /**
       * Wraps the superclass state; isOpen starts false until set.
       */
      SavedState(Parcelable superState)
      {
        super(superState);
      }

      public void writeToParcel(Parcel dest, int flags)
      {
        super.writeToParcel(dest, flags);
        // Written after the superclass state, the order the parcel constructor reads it back.
        dest.writeInt(this.isOpen ? 1 : 0);
      }
    }
}
