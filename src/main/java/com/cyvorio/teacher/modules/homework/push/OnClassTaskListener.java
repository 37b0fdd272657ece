package com.cyvorio.teacher.modules.homework.push;

import com.cyvorio.teacher.base.bean.ClassTaskInfo;

/**
 * Told on the main thread when a class task request has finished.
 */
public interface OnClassTaskListener {
    public void onClassTaskUpdated(ClassTaskInfo info);
}
