package com.cyvorio.teacher.modules.students;

import android.app.Dialog;

import com.cyvorio.teacher.modules.common.DialogHelper2;

/**
 * The share dialog's cancel button.
 */
class ShareDialogListener implements DialogHelper2.DialogButtonListener {

    private GroupStudentListFragment fragment;

    ShareDialogListener(GroupStudentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onButtonClick(Dialog dialog, int which) {
        if (fragment.dialog != null && fragment.dialog.isShowing()) {
            fragment.dialog.dismiss();
        }
    }
}
