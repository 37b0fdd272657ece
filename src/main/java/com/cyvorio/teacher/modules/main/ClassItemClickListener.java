/*
 * Turns a tapped row into MainClassGroupFragment.openClassDetail, passing that row's ClassInfoItem
 * taken from the fragment's classAdapter.
 */
package com.cyvorio.teacher.modules.main;

import android.view.View;
import android.widget.AdapterView;

import com.cyvorio.teacher.base.database.bean.ClassInfoItem;

/**
 * Opens the tapped class of the class-group list.
 */
class ClassItemClickListener implements AdapterView.OnItemClickListener {

    private final MainClassGroupFragment fragment;

    ClassItemClickListener(MainClassGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps when there is no adapter, or at a position outside its rows, are ignored, so the
        // lookup and cast never run on them.
        if (fragment.classAdapter == null || position < 0 || position >= fragment.classAdapter.getCount()) {
            return;
        }
        fragment.openClassDetail((ClassInfoItem) fragment.classAdapter.getItem(position));
    }
}
