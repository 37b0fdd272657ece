/*
 * Loads the roster when posted, checking first that the page still exists.
 */
package com.cyvorio.teacher.modules.students;

/**
 * Loads the roster a moment after the page opened.
 */
class DelayedLoadTask implements Runnable {

    private GroupStudentListFragment fragment;

    DelayedLoadTask(GroupStudentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The page may have closed or lost its class by the time this runs, so the load is
        // skipped.
        if (fragment.getActivity() == null || fragment.classInfo == null) {
            return;
        }
        fragment.loadData(1, 2, fragment.classInfo.classId);
    }
}
