/*
 * Shared click handler for the assign setting screen. The itemTeach view opens the teach menu and
 * the sbook view opens the book menu, each given the clicked view; any other id does nothing.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.view.View;

import com.cyvorio.teacher.R;

class AssignClickListener implements View.OnClickListener {

    private AssignSettingFragment outer;

    AssignClickListener(AssignSettingFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.itemTeach) {
            outer.showTeachMenu(v);
        } else if (v.getId() == R.id.sbook) {
            outer.showBookMenu(v);
        }
    }
}
