/*
 * Starts photo assignment on the assign homework fragment, whatever view the handler is attached
 * to.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.view.View;

class AssignPhotoClickListener implements View.OnClickListener {

    private AssignHomeworkFragment outer;

    AssignPhotoClickListener(AssignHomeworkFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.openPhotoAssign();
    }
}
