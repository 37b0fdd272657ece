/*
 * Shows a toast when sharing a group succeeds or fails. The platform and reason are ignored.
 * Nothing is shown once the fragment has lost its activity, because the toast needs it as a
 * context.
 */
package com.cyvorio.teacher.modules.homework.assign;

import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.teacher.modules.common.ToastUtils;

class GroupShareListener implements ShareListener {

    private AssignWebListFragment outer;

    GroupShareListener(AssignWebListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onShareSuccess(String platform) {
        if (outer.getActivity() != null) {
            ToastUtils.showToast(outer.getActivity(), "分享成功");
        }
    }

    @Override
    public void onShareFailed(String platform, String reason) {
        if (outer.getActivity() != null) {
            ToastUtils.showToast(outer.getActivity(), "分享失败");
        }
    }
}
