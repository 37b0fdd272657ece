/*
 * No-argument callback fired by notifyQuizbankTaskCancel in MakeHomeworkServiceObserver.
 */
package com.cyvorio.teacher.modules.homework.services;

public interface OnQuizbankTaskCancelListener {
    public void onQuizbankTaskCancel();
}
