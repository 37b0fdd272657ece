package com.cyvorio.teacher.modules.login.regist;

import com.cyvorio.teacher.modules.utils.SelectListener;

/**
 * The picked grade and class go into their fields and the picker closes.
 */
class GradeSelectListener implements SelectListener {

    private final RegistStepGradeAndClassFragment fragment;

    GradeSelectListener(RegistStepGradeAndClassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelected(String grade, String className) {
        fragment.gradeEdit.setText(grade);
        fragment.classEdit.setText(className);
        fragment.hideSelectClassFragment();
    }
}
