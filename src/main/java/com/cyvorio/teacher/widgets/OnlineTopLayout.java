/*
 * Animates its own vertical scroll offset between 0 (collapsed) and 218dp (expanded) using a
 * Scroller over 1000 ms. collapse and expand start the animation and invalidate the view.
 * computeScroll, which runs on each draw, then moves the offset a step at a time until the
 * scroller finishes.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.cyvorio.base.utils.ActivityUtil;

public class OnlineTopLayout extends LinearLayout {

    int currentY;
    int finalY;

    Scroller scroller = new Scroller(getContext());

    public OnlineTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the target of the running animation. computeScroll resets it to 0 once it finds the
     * scroller finished.
     */
    public int getFinalY() {
        return finalY;
    }

    public void collapse() {
        // Aborting first lets a new call interrupt a running animation and restart from the
        // current offset. For example, from scrollY 300 the collapse delta is 0 - 300 = -300.
        scroller.abortAnimation();
        int finalY = 0;
        scroller.startScroll(0, getScrollY(), 0, finalY - getScrollY(), 1000);
        this.finalY = finalY;
        invalidate();
    }

    public void expand() {
        // The 218dp expanded offset is converted to pixels by ActivityUtil before the delta from
        // the current scrollY is taken.
        int deltaY = ActivityUtil.dip2px(218.0F);
        scroller.abortAnimation();
        int finalY = deltaY;
        this.finalY = finalY;
        scroller.startScroll(0, getScrollY(), 0, finalY - getScrollY(), 1000);
        invalidate();
    }

    public void stopScroll() {
        scroller.abortAnimation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void computeScroll() {
        if (!scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                int oldX = getScrollX();
                int oldY = getScrollY();
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();
                currentY = y;
                // scrollTo runs only when the position actually changes. invalidate requests
                // another frame, so computeScroll runs again.
                if (oldX != x || oldY != y) {
                    scrollTo(x, y);
                }
                invalidate();
            } else {
                disableChildDrawingCache();
            }
        } else {
            finalY = 0;
            disableChildDrawingCache();
        }
    }

    void disableChildDrawingCache() {
        int child_count = getChildCount();
        for (int i = 0; i < child_count; i++) {
            getChildAt(i).setDrawingCacheEnabled(false);
        }
    }
}
