/*
 * Applies changes made on the class settings page to the roster page: a changed class refreshes
 * its header, a removed class closes the page.
 */
package com.cyvorio.teacher.modules.students;

import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.modules.profile.classes.ClassInfoFragment;

/**
 * The class settings page changed or removed the class.
 */
class ClassInfoCallback implements ClassInfoFragment.Callback {

    private GroupStudentListFragment fragment;

    ClassInfoCallback(GroupStudentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClassChanged(ClassInfoItem classInfo) {
        // A null class keeps the one already shown; only the changed flag and the refresh follow.
        if (classInfo != null) {
            fragment.classInfo = classInfo;
        }
        fragment.classChanged = true;
        // The refresh runs only while attached to an activity.
        if (fragment.getActivity() != null) {
            fragment.refreshClassInfo();
        }
    }

    @Override
    public void onClassRemoved() {
        // The flag is set before finish so the change is recorded when the page closes.
        fragment.classChanged = true;
        fragment.finish();
    }
}
