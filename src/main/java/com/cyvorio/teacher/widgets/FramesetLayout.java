/*
 * Lets the user drag a handle to resize a top view above an answer pager, and hands horizontal
 * swipes to the pager when the question web view cannot scroll further. Touching the handle arms
 * dragging. While dragging is armed, onInterceptTouchEvent claims the gesture and onTouchEvent
 * changes the top view's height and the pager's top margin together. Otherwise, a horizontal move
 * the web view cannot absorb sets passingToChild, and dispatchTouchEvent then also sends each
 * later event to the pager. ACTION_UP or ACTION_CANCEL clears both modes and places the pager
 * below the top view with top padding instead of margin.
 */
package com.cyvorio.teacher.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.solsabex.framework.log.Logger;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;

@SuppressLint("ClickableViewAccessibility")
public class FramesetLayout extends RelativeLayout {

    /**
     * Pointer position from the last ACTION_DOWN or the last applied resize step. It is the
     * baseline for both the swipe direction check and the vertical drag delta.
     */
    private float lastY;
    private float lastX;
    /**
     * Set once the synthetic ACTION_DOWN has gone to the pager in the current forwarded gesture.
     */
    private boolean actionDownSent = false;
    private boolean passingToChild = false;

    /**
     * True from a handle ACTION_DOWN until the gesture ends. It makes onInterceptTouchEvent claim
     * events and onTouchEvent act on them.
     */
    private boolean dragging;

    private View topView;
    private View pagerView;
    private WebView questionWebView;

    private View handlerView;

    public FramesetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        topView = findViewById(R.id.frameset_top);
        pagerView = findViewById(R.id.analyize_multi_answer_pager);
        handlerView = findViewById(R.id.frameset_handler);
        questionWebView = (WebView) findViewById(R.id.analyize_multi_answer_questiontxt);
        // Returns false, so the handle does not consume the ACTION_DOWN. It only arms dragging and
        // switches the pager from top padding to a top margin equal to the top view height, so the
        // margin can then follow the resize.
        handlerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = true;
                    LayoutParams params = (LayoutParams) pagerView.getLayoutParams();
                    params.topMargin = topView.getHeight();
                    pagerView.setPadding(0, 0, 0, 0);
                    break;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Before the first event forwarded to the pager, an ACTION_DOWN copy of it is sent so
            // the pager starts a fresh gesture partway through one.
            if (passingToChild) {
                int originalAction = ev.getAction();
                if (!actionDownSent) {
                    ev.setAction(MotionEvent.ACTION_DOWN);
                    actionDownSent = true;
                    pagerView.dispatchTouchEvent(ev);
                    ev.setAction(originalAction);
                }
                pagerView.dispatchTouchEvent(ev);
            }
            // Runs after forwarding, so the final UP or CANCEL still reaches the pager before the
            // state is cleared.
            if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
                if (dragging) {
                    LayoutParams params = (LayoutParams) pagerView.getLayoutParams();
                    params.topMargin = 0;
                    pagerView.setPadding(0, topView.getHeight(), 0, 0);
                }
                actionDownSent = false;
                passingToChild = false;
                lastX = 0;
                dragging = false;

            }
            // passingToChild is set by onInterceptTouchEvent inside this call, so forwarding
            // starts with the next event.
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger.debug("jsmith", "onInterceptTouchEvent");
        float currentX = ev.getX();
        float currentY = ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (!dragging) {
                // The direction is lastX minus the current x. A down at 300 and a move to 250 give
                // 50, which asks whether the web view can still scroll right; when it cannot, the
                // swipe goes to the pager.
                if (!ViewCompat.canScrollHorizontally(questionWebView, (int) (lastX - ev.getX()))) {
                    passingToChild = true;
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = currentX;
            lastY = currentY;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                LayoutParams params = (LayoutParams) pagerView.getLayoutParams();
                params.topMargin = 0;
                pagerView.setPadding(0, topView.getHeight(), 0, 0);
            }
            dragging = false;
            passingToChild = false;
        }
        // Claims the rest of the gesture only while a handle drag is armed.
        return dragging;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return false;
        }
        int action = event.getAction();
        float currentX = event.getX();
        float currentY = event.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            lastX = currentX;
            lastY = currentY;
            break;
        case MotionEvent.ACTION_UP:
            break;
        case MotionEvent.ACTION_CANCEL:
            break;
        case MotionEvent.ACTION_MOVE:
            Logger.debug("jsmith", "onTouchEvent");
            float dy = currentY - lastY;
            // Moves under dip2px(4) return without updating lastY, so small steps add up until
            // they pass the threshold.
            if (Math.abs(dy) < ActivityUtil.dip2px(4.0F)) {
                return true;
            }
            // The new height is the current height plus the delta: 400 plus a 30 move gives 430.
            // It is applied only if it stays more than dip2px(80) from both the top and the bottom
            // of this layout.
            int height = (int) (dy + topView.getHeight());
            if (height > ActivityUtil.dip2px(80.0F) && height < getHeight() - ActivityUtil.dip2px(80.0F)) {
                topView.getLayoutParams().height = height;
                LayoutParams params = (LayoutParams) pagerView.getLayoutParams();
                params.topMargin = height;
                requestLayout();
            }
            lastX = currentX;
            lastY = currentY;
            break;
        default:
            break;
        }
        return true;
    }
}
