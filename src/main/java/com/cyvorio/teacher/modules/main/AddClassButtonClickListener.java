/*
 * Sends taps on the empty list's add button to MainClassGroupFragment.showAddClassPage; the
 * listener keeps no other state.
 */
package com.cyvorio.teacher.modules.main;

import android.view.View;

/**
 * The "创建班群" button of the empty class list.
 */
class AddClassButtonClickListener implements View.OnClickListener {

    private final MainClassGroupFragment fragment;

    AddClassButtonClickListener(MainClassGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showAddClassPage();
    }
}
