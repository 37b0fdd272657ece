/*
 * Watches the step's text fields and, after each change, asks the owning RegistFragment to
 * recompute the state of its button.
 */
package com.cyvorio.teacher.modules.login.regist;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Any change of a field of the step updates the registration's next button.
 */
class SchoolTextWatcher implements TextWatcher {

    private final RegistStepSchoolAndSubjectFragment fragment;

    SchoolTextWatcher(RegistStepSchoolAndSubjectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The back reference is set through setRegistFragment after construction, so changes made
        // before that are skipped.
        if (fragment.registFragment != null) {
            fragment.registFragment.refreshNextButton();
        }
    }
}
