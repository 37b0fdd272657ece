/*
 * Argument-free callback fired by HomeworkListenerGroup.notifyRefresh whenever removeQuestions
 * runs.
 */
package com.cyvorio.teacher.modules.homework.correct2;

public interface RefreshListener {
    public void onRefresh();
}
