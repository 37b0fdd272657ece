/*
 * Reloads the class roster after students were added from the add-student list.
 */
package com.cyvorio.teacher.modules.students;

/**
 * Students were added from the list: the roster reloads.
 */
class AddStudentCallback implements GroupAddStudentFragment.OnStudentAddedListener {

    private GroupStudentListFragment fragment;

    AddStudentCallback(GroupStudentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdded() {
        // The change is recorded before the check, so it is kept even when the page is detached
        // and no reload runs.
        fragment.classChanged = true;
        if (fragment.getActivity() != null && fragment.classInfo != null) {
            fragment.loadData(1, 2, fragment.classInfo.classId);
        }
    }
}
