/*
 * Start, success and failure callbacks, driven by the notify methods of
 * MakeHomeworkServiceObserver.
 */
package com.cyvorio.teacher.modules.homework.services;

public interface SubmitHomeworkListener {
    public void onStartSubmitHomework();
    public void onSubmitHomeworkSuccess();
    public void onSubmitFail();
}
