/*
 * A panel holding a web view whose height the user changes by dragging from a handle view. A touch
 * down on the handle sets dragging, so onInterceptTouchEvent claims the gesture and onTouchEvent
 * changes the layout height by the vertical finger movement. dispatchTouchEvent clears dragging on
 * up or cancel, and it turns the first event of each gesture into a down. The panel is set to 120
 * dp after inflation, and onTouchEvent only applies heights above that.
 */
package com.cyvorio.teacher.widgets;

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

public class ChatQuestionHandleView extends RelativeLayout {
    private View expandView;
    private WebView webView;

    private float lastX;
    private float lastY;

    private boolean dragging;

    public ChatQuestionHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        expandView = findViewById(R.id.chat_layout_expand);
        webView = (WebView) findViewById(R.id.chat_question_txt);
        // Returning false lets the handle's own touch handling still run, so this listener only
        // marks that a drag began on the handle.
        expandView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dragging = true;
                }
                return false;
            }

        });
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.height = ActivityUtil.dip2px(120.0F);
        setLayoutParams(params);
    }

    /**
     * False means dispatchTouchEvent will rewrite the next event it receives to ACTION_DOWN.
     */
    private boolean touchStarted = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isDispatch = false;
        try{
            // Turning the first event into a down means onInterceptTouchEvent records lastX and
            // lastY from it.
            if (!touchStarted) {
                ev.setAction(MotionEvent.ACTION_DOWN);
                touchStarted = true;
            }

            if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
                touchStarted = false;
                lastX = 0;
                dragging = false;
            }

            isDispatch = super.dispatchTouchEvent(ev);
        }catch(IllegalArgumentException ex){
            ex.printStackTrace();
        }
        return isDispatch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Logger.debug("yangzc", "onInterceptTouchEvent");
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!dragging && !ViewCompat.canScrollHorizontally(webView, (int)(lastX - event.getX()))) {
            }
        }else if(event.getAction() == MotionEvent.ACTION_DOWN){
            lastX = x;
            lastY = y;
        }

        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            dragging = false;
        }
        // This layout takes the gesture away from its children, including the web view, only when
        // the touch went down on the handle.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.debug("yangzc", "onTouchEvent");
        if (!dragging) {
            return false;
        }
        int action = event.getAction();

        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float delta = y - lastY;
                // Moves under 4 dp are consumed but leave lastY unchanged, so small steps add up
                // until together they pass the threshold.
                if (Math.abs(delta) < ActivityUtil.dip2px(4.0F)) {
                    return true;
                }
                int height = getHeight();
                // Example: at a height of 300 px, a 20 px downward move gives delta 20 and a new
                // height of 320. An upward move gives a negative delta and shrinks the panel.
                height += delta;

                if (height > ActivityUtil.dip2px(120.0F)) {
                    // lastY minus the current Y is the opposite of delta. If the web view can
                    // scroll that way, the panel resizes in either direction; if it cannot, the
                    // panel only shrinks.
                    if (ViewCompat.canScrollVertically(webView, (int) (lastY - event.getY()))) {
                        LayoutParams params = (LayoutParams) getLayoutParams();
                        params.height = height;
                        setLayoutParams(params);
                    } else if (!ViewCompat.canScrollVertically(webView, (int) (lastY - event.getY()))) {
                        // when the web view cannot scroll, only shrink the panel
                        if (delta < 0) {
                            LayoutParams params = (LayoutParams) getLayoutParams();
                            params.height = height;
                            setLayoutParams(params);
                        }
                    }
                }

                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
        }
        return true;
    }
}
