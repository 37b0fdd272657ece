package com.cyvorio.teacher.modules.login.regist;

import android.view.View;

/**
 * A tap on the grade or class field opens the grade and class picker.
 */
class GradeClickListener implements View.OnClickListener {

    private final RegistStepGradeAndClassFragment fragment;

    GradeClickListener(RegistStepGradeAndClassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.selectClassFragment == null) {
            fragment.selectClassFragment = new SelectClassFragment();
            fragment.selectClassFragment.setSelectListener(fragment.selectListener);
        }
        fragment.showSelectClassFragment();
    }
}
