/*
 * Puts the picked entry's name into the step's subject field, closes the subject dialog if it is
 * showing, and hides the subject picker fragment if one was created. A null pick changes no text
 * but still closes both.
 */
package com.cyvorio.teacher.modules.login.regist;

import com.cyvorio.teacher.base.bean.CityModel;
import com.cyvorio.teacher.modules.utils.CityPickerCallback;

/**
 * The picked name goes into subjectEdit and the picker dialog closes.
 */
class SubjectPickListener implements CityPickerCallback {

    private final RegistStepSchoolAndSubjectFragment fragment;

    SubjectPickListener(RegistStepSchoolAndSubjectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPicked(CityModel picked) {
        if (picked != null) {
            fragment.subjectEdit.setText(picked.getName());
        }
        if (fragment.subjectDialog != null && fragment.subjectDialog.isShowing()) {
            fragment.subjectDialog.dismiss();
        }
        if (fragment.selectSubjectFragment != null) {
            fragment.hideSelectSubjectFragment();
        }
    }
}
