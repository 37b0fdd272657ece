package com.cyvorio.teacher.modules.main;

import com.cyvorio.teacher.modules.webactivity.NewTaskActivityFragment;

/**
 * The task page closed: the task is asked for again.
 */
class TaskPageListener implements NewTaskActivityFragment.OnTaskListener {

    private final MainClassGroupFragment fragment;

    TaskPageListener(MainClassGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTaskClosed() {
        fragment.requestClassTaskIfIdle();
    }
}
