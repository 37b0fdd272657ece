/*
 * Maps the two tab header views to page indexes for HomeworkListFragment.selectTab: the select-all
 * tab to 0 and the teacher tab to 1. Clicks from any other view are ignored.
 */
package com.cyvorio.teacher.modules.homework;

import android.view.View;

import com.cyvorio.teacher.R;

class HomeworkTabClickListener implements View.OnClickListener {

    private HomeworkListFragment outer;

    HomeworkTabClickListener(HomeworkListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.homework_list_tab_select_all) {
            outer.selectTab(0);
        } else if (v.getId() == R.id.homework_list_tab_select_teacher) {
            outer.selectTab(1);
        }
    }
}
