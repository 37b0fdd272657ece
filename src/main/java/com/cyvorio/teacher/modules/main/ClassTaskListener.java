/*
 * Passes class-task updates from the push service on to MainClassGroupFragment.updateTaskBanner;
 * the ClassTaskInfo argument itself is not passed along.
 */
package com.cyvorio.teacher.modules.main;

import com.cyvorio.teacher.base.bean.ClassTaskInfo;
import com.cyvorio.teacher.modules.homework.push.OnClassTaskListener;
import com.solsabex.framework.utils.HandlerUtils;

/**
 * A class task arrived: the banner and task page are updated on the UI thread.
 */
class ClassTaskListener implements OnClassTaskListener {

    private final MainClassGroupFragment fragment;

    ClassTaskListener(MainClassGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClassTaskUpdated(ClassTaskInfo info) {
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                // By the time the post runs, the fragment may be detached or its view gone, so the
                // banner is updated only when both exist.
                if (fragment.getActivity() != null && fragment.getView() != null) {
                    fragment.updateTaskBanner();
                }
            }
        });
    }
}
