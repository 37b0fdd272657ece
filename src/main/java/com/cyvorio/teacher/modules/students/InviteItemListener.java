/*
 * Handles a choice in the invite dialog: it closes the fragment's shared dialog and then opens the
 * share dialog or the add-student page.
 */
package com.cyvorio.teacher.modules.students;

import android.view.View;
import android.widget.AdapterView;

/**
 * The invite dialog: 0 shares the class, 1 adds students from the list, 2 cancels.
 */
class InviteItemListener implements AdapterView.OnItemClickListener {

    private GroupStudentListFragment fragment;

    InviteItemListener(GroupStudentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is dismissed first, because the share dialog may be created in the same
        // dialog field.
        if (fragment.dialog != null && fragment.dialog.isShowing()) {
            fragment.dialog.dismiss();
        }
        // Position 2 and any other position only close the dialog.
        if (position == 0) {
            fragment.showShareDialog();
        } else if (position == 1) {
            fragment.openAddStudent(fragment.classInfo);
        }
    }
}
