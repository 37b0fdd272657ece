/*
 * Single no-argument callback, driven by notifyQuestionEditUpdate in MakeHomeworkServiceObserver.
 */
package com.cyvorio.teacher.modules.homework.services;

public interface OnHomeworkQuestionEditListener {
    public void onDeleteQuestionUpdate();
}
