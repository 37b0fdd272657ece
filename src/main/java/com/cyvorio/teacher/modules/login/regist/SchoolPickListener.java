/*
 * Puts the picked entry's name into the step's school field and closes the step's school dialog if
 * it is showing. A null pick leaves the field unchanged but still closes the dialog.
 */
package com.cyvorio.teacher.modules.login.regist;

import com.cyvorio.teacher.base.bean.CityModel;
import com.cyvorio.teacher.modules.utils.CityPickerCallback;

/**
 * The picked name goes into schoolEdit and the picker dialog closes.
 */
class SchoolPickListener implements CityPickerCallback {

    private final RegistStepSchoolAndSubjectFragment fragment;

    SchoolPickListener(RegistStepSchoolAndSubjectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPicked(CityModel picked) {
        if (picked != null) {
            fragment.schoolEdit.setText(picked.getName());
        }
        if (fragment.schoolDialog != null && fragment.schoolDialog.isShowing()) {
            fragment.schoolDialog.dismiss();
        }
    }
}
