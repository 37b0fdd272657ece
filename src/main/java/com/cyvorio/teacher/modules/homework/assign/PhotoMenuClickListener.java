/*
 * Any click on the view this is attached to calls outer.openPhotoQuestion; the clicked view is not
 * checked.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.view.View;

class PhotoMenuClickListener implements View.OnClickListener {

    private AssignWebListFragment outer;

    PhotoMenuClickListener(AssignWebListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.openPhotoQuestion();
    }
}
