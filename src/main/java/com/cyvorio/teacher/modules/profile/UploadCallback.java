/*
 * Handles the certificate photo upload for the authentication fragment. On success it stores the
 * returned string in the static uploadKey and submits the certification through loadData with the
 * real name, certificate number, ID card number and that string. On failure it hides the loading
 * state and shows a toast.
 */
package com.cyvorio.teacher.modules.profile;

import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.teacher.modules.common.ToastUtils;

/**
 * The certificate photo upload: on success the certification data is submitted with the photo's
 * address.
 */
class UploadCallback extends UploadListener {

    private UserAuthenticationFragment fragment;

    UploadCallback(UserAuthenticationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(UploadTask task, String result) {
        // Stored before the attach check, so the key is kept even when the page has gone.
        UserAuthenticationFragment.uploadKey = result;
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.loadData(UserAuthenticationFragment.User_UPLOAD_CERT, 2, fragment.teacherInfo.realName,
                fragment.teacherInfo.certNumber, fragment.teacherInfo.idCardNumber, result);
    }

    @Override
    public void onFailure(UploadTask task, int code, String message, String rawCode) {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.hideLoading();
        ToastUtils.postShortToast(fragment.getActivity(), "证件照上传失败，请重试");
    }
}
