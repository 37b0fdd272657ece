/*
 * On any click, dismisses outer.selectionPopup. The null check covers the case where the popup was
 * never created.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.view.View;

class PopupCancelListener implements View.OnClickListener {

    private AssignSettingFragment outer;

    PopupCancelListener(AssignSettingFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        if (outer.selectionPopup != null) {
            outer.selectionPopup.dismiss();
        }
    }
}
