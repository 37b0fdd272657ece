package com.cyvorio.teacher.modules.homework.correct;

import android.app.Dialog;

import com.cyvorio.teacher.modules.common.DialogHelper2;

/**
 * The input dialog's callback split into confirm and cancel; either button closes the dialog.
 */
public abstract class InputOrSelectLabelCallback implements DialogHelper2.ConfirmCallback {

    public abstract void onInputOrSelectConfirmed(String text);

    public abstract void onInputOrSelectCancelled();

    @Override
    public void onConfirm(Dialog dialog, boolean confirmed, String text) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (confirmed) {
            onInputOrSelectConfirmed(text);
        } else {
            onInputOrSelectCancelled();
        }
    }
}
