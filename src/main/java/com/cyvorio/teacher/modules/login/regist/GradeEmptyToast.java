/*
 * A Runnable, so the toast can be run later; it reaches the activity through the fragment it
 * holds.
 */
package com.cyvorio.teacher.modules.login.regist;

import com.cyvorio.teacher.modules.common.ToastUtils;

/**
 * Toast of RegistStepGradeAndClassFragment.validateInput: "请选择年级".
 */
class GradeEmptyToast implements Runnable {

    private final RegistStepGradeAndClassFragment fragment;

    GradeEmptyToast(RegistStepGradeAndClassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The runnable may run after the fragment has left its activity; then no toast is shown.
        if (fragment.getActivity() != null) {
            ToastUtils.showToast(fragment.getActivity(), "请选择年级");
        }
    }
}
