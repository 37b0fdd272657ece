/*
 * A Runnable, so the toast can be run later; it reaches the activity through the fragment it
 * holds.
 */
package com.cyvorio.teacher.modules.login.regist;

import com.cyvorio.teacher.modules.common.ToastUtils;

/**
 * Toast of RegistStepGradeAndClassFragment.validateInput: "请选择班级".
 */
class ClassEmptyToast implements Runnable {

    private final RegistStepGradeAndClassFragment fragment;

    ClassEmptyToast(RegistStepGradeAndClassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The runnable may run after the fragment has left its activity; then no toast is shown.
        if (fragment.getActivity() != null) {
            ToastUtils.showToast(fragment.getActivity(), "请选择班级");
        }
    }
}
