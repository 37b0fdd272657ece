/*
 * Detects a horizontal swipe inside this frame, then sends a copy of each following touch event
 * straight to the answer pager, on top of the normal dispatch to children. onInterceptTouchEvent
 * only watches: it records the down x, sets dragging once the move passes 20, and returns the
 * FrameLayout default. dispatchTouchEvent does the forwarding and clears the state on ACTION_UP or
 * ACTION_CANCEL.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.cyvorio.teacher.R;

public class HomeworkLayout extends FrameLayout {

    private ViewPager answerPager;
    /**
     * The x of the last ACTION_DOWN, reset to 0 when a gesture ends.
     */
    private float lastX = -1;
    private boolean actionDownSent = false;
    private boolean dragging = false;

    public HomeworkLayout(Context context) {
        super(context);
    }

    public HomeworkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        answerPager = (ViewPager) findViewById(R.id.answer_viewpager);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Once a swipe is detected, the pager receives events directly; an ACTION_DOWN copy of
            // the first forwarded one goes before it so the pager starts a new gesture.
            if (dragging) {
                // The copy lets the action be rewritten to ACTION_DOWN without changing ev, which
                // still goes to super. The copy is recycled after use.
                MotionEvent forwarded = MotionEvent.obtain(ev);
                if (!actionDownSent) {
                    forwarded.setAction(MotionEvent.ACTION_DOWN);
                    actionDownSent = true;
                    answerPager.dispatchTouchEvent(forwarded);
                    forwarded.setAction(ev.getAction());
                }
                answerPager.dispatchTouchEvent(forwarded);
                forwarded.recycle();
            }
            if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
                actionDownSent = false;
                dragging = false;
                lastX = 0;
            }
            // dragging is set by onInterceptTouchEvent inside this call, so forwarding begins with
            // the next event.
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastX = ev.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            // A down at x 100 and a move to 125 give 25, past the 20 threshold; the check works in
            // either direction.
            if (Math.abs(ev.getX() - lastX) > 20) {
                dragging = true;
            }
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
