/*
 * When run, shows the step's empty-school message as a toast, or nothing if the step fragment is
 * no longer attached to an activity.
 */
package com.cyvorio.teacher.modules.login.regist;

import com.cyvorio.teacher.modules.common.ToastUtils;

/**
 * Toast of RegistStepSchoolAndSubjectFragment.validateInput: "请填写学校".
 */
class SchoolEmptyToast implements Runnable {

    private final RegistStepSchoolAndSubjectFragment fragment;

    SchoolEmptyToast(RegistStepSchoolAndSubjectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            ToastUtils.showToast(fragment.getActivity(), "请填写学校");
        }
    }
}
