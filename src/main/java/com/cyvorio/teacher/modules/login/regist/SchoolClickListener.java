/*
 * Opens the subject picker when its view is tapped and handles the pick. The stage and subject
 * codes go into RegistInfo, the display names go into the step's subject and stage fields, and the
 * picker is then hidden.
 */
package com.cyvorio.teacher.modules.login.regist;

import android.view.View;

/**
 * A tap on the subject or stage field opens the subject picker; the pick fills both fields.
 */
class SchoolClickListener implements View.OnClickListener, SelectSubjectFragment.OnSubjectSelectedListener {

    private final RegistStepSchoolAndSubjectFragment fragment;

    SchoolClickListener(RegistStepSchoolAndSubjectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The picker is made on the first tap and reused afterwards, so the stage chosen last time
        // is still selected.
        if (fragment.selectSubjectFragment == null) {
            fragment.selectSubjectFragment = new SelectSubjectFragment();
            fragment.selectSubjectFragment.setOnSubjectSelectedListener(this);
        }
        fragment.showSelectSubjectFragment();
    }

    @Override
    public void onSubjectSelected(String gradePart, String gradePartName, String subject, String subjectName) {
        RegistInfo.getInstance().setSubject(gradePart, subject);
        fragment.subjectEdit.setText(subjectName);
        fragment.stageEdit.setText(gradePartName);
        fragment.hideSelectSubjectFragment();
    }
}
