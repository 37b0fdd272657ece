/*
 * While the banner is pressed or dragged, the pending page-turn message 1 is removed; on release
 * or cancel it is scheduled again 3000 ms later.
 */
package com.cyvorio.teacher.modules.homework;

import android.view.MotionEvent;
import android.view.View;

/**
 * Holds the automatic turning while the banner is touched.
 */
class BannerTouchListener implements View.OnTouchListener {

    private QuestionBankFragment outer;

    BannerTouchListener(QuestionBankFragment outer) {
        this.outer = outer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                outer.handler.removeMessages(1);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Removing before sending means a release does not add a second pending turn next
                // to one already queued.
                outer.handler.removeMessages(1);
                outer.handler.sendEmptyMessageDelayed(1, 3000);
                break;
        }
        // Returning false lets the pager still receive the touch and scroll.
        return false;
    }
}
