/*
 * Writes the picked city's name into the registration fragment's `stageEdit` and closes its
 * `cityDialog`.
 */
package com.cyvorio.teacher.modules.login.regist;

import com.cyvorio.teacher.base.bean.CityModel;
import com.cyvorio.teacher.modules.utils.CityPickerCallback;

/**
 * The picked name goes into stageEdit and the picker dialog closes.
 */
class CityPickListener implements CityPickerCallback {

    private final RegistStepSchoolAndSubjectFragment fragment;

    CityPickListener(RegistStepSchoolAndSubjectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPicked(CityModel picked) {
        // A null pick leaves the field unchanged but still closes the dialog.
        if (picked != null) {
            fragment.stageEdit.setText(picked.getName());
        }
        // The dialog may not exist yet or may already be closed.
        if (fragment.cityDialog != null && fragment.cityDialog.isShowing()) {
            fragment.cityDialog.dismiss();
        }
    }
}
