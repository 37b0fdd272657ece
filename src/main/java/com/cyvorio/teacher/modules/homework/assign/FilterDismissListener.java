/*
 * Runs when the filter popup closes. It resets all three arrows and labels together, whichever
 * filter was open, so none keeps its open look.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.widget.PopupWindow;

import com.cyvorio.teacher.R;

/**
 * Puts the three filter arrows and texts back to their closed look.
 */
class FilterDismissListener implements PopupWindow.OnDismissListener {

    private AssignWebListFragment outer;

    FilterDismissListener(AssignWebListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onDismiss() {
        // Once the fragment is detached, getResources would throw, so the reset is skipped.
        if (outer.getActivity() == null) {
            return;
        }
        int color = outer.getResources().getColor(R.color.hw_text_second);
        outer.typeArrow.setImageResource(R.drawable.hw_arrow_down);
        outer.collectArrow.setImageResource(R.drawable.hw_arrow_down);
        outer.difficultyArrow.setImageResource(R.drawable.hw_arrow_down);
        outer.typeText.setTextColor(color);
        outer.collectText.setTextColor(color);
        outer.difficultyText.setTextColor(color);
    }
}
