package com.cyvorio.teacher.modules.profile.classes;

import com.cyvorio.teacher.modules.profile.OnClassAddedListener;

/**
 * The add-class page confirmed a grade and name: the class is created here.
 */
class AddClassActionListener implements OnClassAddedListener {

    private MyClassFragment fragment;

    AddClassActionListener(MyClassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClassAdded(String grade, String className) {
        fragment.loadData(MyClassFragment.TASK_ID_ADD_CLASS, 1, grade, className);
    }
}
