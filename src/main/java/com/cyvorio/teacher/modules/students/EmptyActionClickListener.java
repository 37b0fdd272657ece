/*
 * Opens the invite dialog from the empty-roster button, whichever view was clicked.
 */
package com.cyvorio.teacher.modules.students;

import android.view.View;

/**
 * The empty roster's button invites students.
 */
class EmptyActionClickListener implements View.OnClickListener {

    private GroupStudentListFragment fragment;

    EmptyActionClickListener(GroupStudentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showInviteDialog();
    }
}
