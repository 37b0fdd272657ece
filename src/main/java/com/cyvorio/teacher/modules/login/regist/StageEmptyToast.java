/*
 * When run, shows the step's missing-stage message as a toast, or nothing if the step fragment is
 * no longer attached to an activity.
 */
package com.cyvorio.teacher.modules.login.regist;

import com.cyvorio.teacher.modules.common.ToastUtils;

/**
 * Toast of RegistStepSchoolAndSubjectFragment.validateInput: "请选择学段".
 */
class StageEmptyToast implements Runnable {

    private final RegistStepSchoolAndSubjectFragment fragment;

    StageEmptyToast(RegistStepSchoolAndSubjectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            ToastUtils.showToast(fragment.getActivity(), "请选择学段");
        }
    }
}
