/*
 * Any click on the view this is attached to calls finish on the setting fragment, whichever view
 * was tapped.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.view.View;

class NoticeClickListener implements View.OnClickListener {

    private AssignSettingFragment outer;

    NoticeClickListener(AssignSettingFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.finish();
    }
}
