/*
 * Handles a pick in the class popup. The picked row's position is written into
 * MainStudentFragment.currentIndex first, then refreshCurrentClass is called, then classPopup is
 * dismissed.
 */
package com.cyvorio.teacher.modules.main;

import android.view.View;
import android.widget.AdapterView;

/**
 * A class picked in the class popup becomes the current class.
 */
class SortItemClickListener implements AdapterView.OnItemClickListener {

    private final MainStudentFragment fragment;

    SortItemClickListener(MainStudentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.currentIndex = position;
        fragment.refreshCurrentClass();
        if (fragment.classPopup != null) {
            fragment.classPopup.dismiss();
        }
    }
}
