/*
 * Dismisses MainStudentFragment's classPopup on click. The null check lets the click do nothing
 * when the popup was never created.
 */
package com.cyvorio.teacher.modules.main;

import android.view.View;

/**
 * Cancel of the class popup.
 */
class SortClickListener implements View.OnClickListener {

    private final MainStudentFragment fragment;

    SortClickListener(MainStudentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.classPopup != null) {
            fragment.classPopup.dismiss();
        }
    }
}
