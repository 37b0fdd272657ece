package com.cyvorio.teacher.modules.homework.assign;

import android.app.Dialog;

import com.cyvorio.teacher.modules.common.DialogHelper2;

/**
 * A confirmed name creates the group; the copy or move follows once it exists.
 */
class CreateGroupDialogListener implements DialogHelper2.ConfirmCallback {

    private AssignWebListFragment outer;

    CreateGroupDialogListener(AssignWebListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onConfirm(Dialog dialog, boolean confirmed, String text) {
        if (confirmed) {
            outer.renameGroup(text == null ? "" : text.trim());
        }
        if (outer.dialog != null) {
            outer.dialog.dismiss();
        }
    }
}
