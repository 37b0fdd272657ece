/*
 * When a popup closes, points both selector arrows down and sets both labels to the hw_text_main
 * color, whichever popup was open.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.widget.PopupWindow;

import com.cyvorio.teacher.R;

/**
 * Puts the arrows and texts back to their closed look.
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {

    private AssignSettingFragment outer;

    PopupDismissListener(AssignSettingFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onDismiss() {
        // Without an activity the fragment cannot reach its resources, so the reset is skipped.
        if (outer.getActivity() == null) {
            return;
        }
        int color = outer.getResources().getColor(R.color.hw_text_main);
        outer.teachArrow.setImageResource(R.drawable.hw_arrow_down);
        outer.bookArrow.setImageResource(R.drawable.hw_arrow_down);
        outer.teachText.setTextColor(color);
        outer.bookText.setTextColor(color);
    }
}
