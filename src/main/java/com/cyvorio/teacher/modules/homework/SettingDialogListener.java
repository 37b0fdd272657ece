/*
 * Handles a button press in the question bank's setting dialog. Button 0 opens publisher selection
 * through the fragment. Every button then dismisses the fragment's setting dialog, if one is set.
 */
package com.cyvorio.teacher.modules.homework;

import android.app.Dialog;

import com.cyvorio.teacher.modules.common.DialogHelper2;

class SettingDialogListener implements DialogHelper2.DialogButtonListener {

    private QuestionBankFragment outer;

    SettingDialogListener(QuestionBankFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onButtonClick(Dialog dialog, int which) {
        if (which == 0) {
            QuestionBankFragment.callOpenPublisherSelect(outer);
        }
        // The dialog is read from the fragment at press time, so a null field skips the dismiss
        // instead of failing.
        if (outer.settingDialog != null) {
            outer.settingDialog.dismiss();
        }
    }
}
