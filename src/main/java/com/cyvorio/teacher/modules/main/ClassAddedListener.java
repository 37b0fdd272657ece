package com.cyvorio.teacher.modules.main;

import com.cyvorio.teacher.modules.profile.OnClassAddedListener;

/**
 * Reloads the class list once a class was created.
 */
class ClassAddedListener implements OnClassAddedListener {

    private final MainClassGroupFragment fragment;

    ClassAddedListener(MainClassGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClassAdded(String grade, String className) {
        fragment.loadData(2, 1);
    }
}
