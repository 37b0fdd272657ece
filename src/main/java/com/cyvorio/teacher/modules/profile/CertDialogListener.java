/*
 * Dialog callback for the certificate number. On a confirmed, non-blank input it trims the text,
 * stores it in the page's teacher info, shows it and calls updateUserInfo; the dialog is dismissed
 * either way.
 */
package com.cyvorio.teacher.modules.profile;

import android.app.Dialog;
import android.text.TextUtils;

import com.cyvorio.teacher.modules.common.DialogHelper2;

/**
 * The 教师资格证号码 input of the certification page: a confirmed text is stored and shown.
 */
class CertDialogListener implements DialogHelper2.ConfirmCallback {

    private UserAuthenticationFragment fragment;

    CertDialogListener(UserAuthenticationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(Dialog dialog, boolean confirmed, String text) {
        // isEmpty(text) is checked first, so a null text never reaches trim. Whitespace-only input
        // such as "   " is dropped unchanged.
        if (confirmed && !TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
            String value = text.trim();
            fragment.teacherInfo.certNumber = value;
            fragment.certNumberText.setText(value);
            fragment.updateUserInfo();
        }
        dialog.dismiss();
    }
}
