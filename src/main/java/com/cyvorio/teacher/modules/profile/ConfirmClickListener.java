/*
 * Click handler that finishes the upload-success page it was built with, whatever view it is
 * attached to.
 */
package com.cyvorio.teacher.modules.profile;

import android.view.View;

/**
 * The upload-success page's confirm button closes it.
 */
class ConfirmClickListener implements View.OnClickListener {

    private UserUploadDocomentPicSuccessFragment fragment;

    ConfirmClickListener(UserUploadDocomentPicSuccessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.finish();
    }
}
