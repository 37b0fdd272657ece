/*
 * Routes clicks on the roster page's buttons to the fragment by view id, covering share, add
 * student, invite and sort.
 */
package com.cyvorio.teacher.modules.students;

import android.view.View;

import com.cyvorio.teacher.R;

/**
 * The roster's share, add-student and invite buttons.
 */
class ButtonClickListener implements View.OnClickListener {

    private GroupStudentListFragment fragment;

    ButtonClickListener(GroupStudentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Ids are matched one by one; a view with any other id is ignored.
        int id = v.getId();
        if (id == R.id.share_btn) {
            fragment.showShareDialog();
        } else if (id == R.id.add_student_btn) {
            // The current class is passed as it stands, even if it is null.
            fragment.openAddStudent(fragment.classInfo);
        } else if (id == R.id.invite_students_btn) {
            fragment.showInviteDialog();
        } else if (id == R.id.sort_btn) {
            fragment.showSortDialog();
        }
    }
}
