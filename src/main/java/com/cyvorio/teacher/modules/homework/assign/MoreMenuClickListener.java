/*
 * Any click on the view this is attached to calls outer.shareGroup; the clicked view is not
 * checked.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.view.View;

class MoreMenuClickListener implements View.OnClickListener {

    private AssignWebListFragment outer;

    MoreMenuClickListener(AssignWebListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.shareGroup();
    }
}
