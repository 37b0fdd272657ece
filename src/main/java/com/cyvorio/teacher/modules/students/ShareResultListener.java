/*
 * Reports the outcome of a class share with a success or failure toast.
 */
package com.cyvorio.teacher.modules.students;

import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.teacher.modules.common.ToastUtils;

/**
 * Tells the teacher whether the class invitation could be shared.
 */
class ShareResultListener implements ShareListener {

    private GroupStudentListFragment fragment;

    ShareResultListener(GroupStudentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShareSuccess(String platform) {
        // The toast is shown only while the page is attached; the platform is not used in the
        // message.
        if (fragment.getActivity() != null) {
            ToastUtils.postShortToast(fragment.getActivity(), "分享成功");
        }
    }

    @Override
    public void onShareFailed(String platform, String reason) {
        // The failure reason is ignored, so every failure shows the same toast.
        if (fragment.getActivity() != null) {
            ToastUtils.postShortToast(fragment.getActivity(), "分享失败");
        }
    }
}
