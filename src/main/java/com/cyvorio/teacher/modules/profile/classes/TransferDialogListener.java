/*
 * Answers the dialog shown for a class transferred to this teacher by passing the decision to the
 * fragment's respondToTransfer and then closing the fragment's transfer dialog.
 */
package com.cyvorio.teacher.modules.profile.classes;

import android.app.Dialog;

import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.modules.common.DialogHelper2;

/**
 * The dialog for a class transferred to me: button 0 accepts ("1"), the other refuses ("0").
 */
class TransferDialogListener implements DialogHelper2.DialogButtonListener {

    private MyClassFragment fragment;
    private ClassInfoItem info;

    TransferDialogListener(MyClassFragment fragment, ClassInfoItem info) {
        this.fragment = fragment;
        this.info = info;
    }

    @Override
    public void onButtonClick(Dialog dialog, int which) {
        // Only button 0 sends "1"; every other index, not just 1, sends "0".
        fragment.respondToTransfer(info, which == 0 ? "1" : "0");
        // The fragment's transferDialog field is closed, not the dialog argument, and only when
        // that field is set.
        if (fragment.transferDialog != null) {
            fragment.transferDialog.dismiss();
        }
    }
}
