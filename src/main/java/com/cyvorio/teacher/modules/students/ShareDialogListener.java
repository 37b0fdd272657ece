/*
 * Handles the share dialog's buttons: button 0 copies the class share link to the clipboard and
 * shows a toast, and any button closes the fragment's dialog.
 */
package com.cyvorio.teacher.modules.students;

import android.app.Dialog;
import android.content.Context;
import android.text.ClipboardManager;

import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.ToastUtils;

/**
 * The share dialog's buttons: 0 copies the class's share link to the clipboard, 1 cancels.
 */
class ShareDialogListener implements DialogHelper2.DialogButtonListener {

    private GroupStudentListFragment fragment;

    ShareDialogListener(GroupStudentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onButtonClick(Dialog dialog, int which) {
        // The copy needs the activity for the clipboard service and the class for its group
        // number; without them the click only closes the dialog.
        if (which == 0 && fragment.getActivity() != null && fragment.classInfo != null) {
            // This is the older android.text ClipboardManager, which stores plain text through
            // setText.
            ClipboardManager clipboard = (ClipboardManager) fragment.getActivity()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // The link is built from the class's groupNo, not from its class code.
            clipboard.setText(ApiUrls.getClassShareUrl(fragment.classInfo.groupNo));
            ToastUtils.postShortToast(fragment.getActivity(), "已复制到粘贴板");
        }
        // The fragment's dialog field is dismissed, not the dialog argument, and only if it is
        // still showing.
        if (fragment.dialog != null && fragment.dialog.isShowing()) {
            fragment.dialog.dismiss();
        }
    }
}
