/*
 * Handles the delete-group confirmation. Button 0 calls outer.requestDeleteGroup. Every button,
 * including 0, then dismisses outer.dialog rather than the dialog passed in.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.app.Dialog;

import com.cyvorio.teacher.modules.common.DialogHelper2;

class DeleteGroupDialogListener implements DialogHelper2.DialogButtonListener {

    private AssignWebListFragment outer;

    DeleteGroupDialogListener(AssignWebListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onButtonClick(Dialog dialog, int which) {
        if (which == 0) {
            outer.requestDeleteGroup();
        }
        if (outer.dialog != null) {
            outer.dialog.dismiss();
        }
    }
}
