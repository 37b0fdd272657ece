package com.cyvorio.teacher.modules.main;

import android.view.View;

import com.cyvorio.teacher.base.bean.ClassTaskInfo;

/**
 * The task entry opens the current task page, or asks for the task when none is known yet.
 */
class TaskEntryClickListener implements View.OnClickListener {

    private final MainClassGroupFragment fragment;

    TaskEntryClickListener(MainClassGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ClassTaskInfo taskInfo = fragment.messagePushService.getClassTaskInfo();
        if (taskInfo != null && taskInfo.taskEvent != null && taskInfo.taskEvent.taskUrl != null
                && taskInfo.taskEvent.taskUrl.length() > 0) {
            fragment.openTaskPage(taskInfo);
        } else {
            fragment.requestClassTaskIfIdle();
        }
    }
}
