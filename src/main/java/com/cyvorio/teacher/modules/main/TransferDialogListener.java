/*
 * Forwards the teacher's choice on the class-transfer dialog to the owning fragment as a transfer
 * request, then closes the dialog.
 */
package com.cyvorio.teacher.modules.main;

import android.app.Dialog;

import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.modules.common.DialogHelper2;

/**
 * The accept/refuse dialog of a class handed to this teacher: "1" accepts, "0" refuses.
 */
class TransferDialogListener implements DialogHelper2.DialogButtonListener {

    private final MainClassGroupFragment fragment;
    private final ClassInfoItem classItem;

    TransferDialogListener(MainClassGroupFragment fragment, ClassInfoItem classItem) {
        this.fragment = fragment;
        this.classItem = classItem;
    }

    @Override
    public void onButtonClick(Dialog dialog, int which) {
        // Button index 0 sends "1" and any other index sends "0". The dialog is dismissed only if
        // the fragment still holds it and it is showing.
        fragment.requestTransferClass(classItem, which == 0 ? "1" : "0");
        if (fragment.transferDialog != null && fragment.transferDialog.isShowing()) {
            fragment.transferDialog.dismiss();
        }
    }
}
