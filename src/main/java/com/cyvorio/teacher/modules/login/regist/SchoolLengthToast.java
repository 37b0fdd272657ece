/*
 * When run, shows the step's message about the school name's minimum length, or nothing if the
 * step fragment is no longer attached to an activity.
 */
package com.cyvorio.teacher.modules.login.regist;

import com.cyvorio.teacher.modules.common.ToastUtils;

/**
 * Toast of RegistStepSchoolAndSubjectFragment.validateInput: "学校名称至少2个字".
 */
class SchoolLengthToast implements Runnable {

    private final RegistStepSchoolAndSubjectFragment fragment;

    SchoolLengthToast(RegistStepSchoolAndSubjectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            ToastUtils.showToast(fragment.getActivity(), "学校名称至少2个字");
        }
    }
}
