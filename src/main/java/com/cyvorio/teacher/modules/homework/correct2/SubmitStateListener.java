/*
 * Fired via HomeworkListenerGroup: start after each putHomeworkInfo, end after
 * resetHomeworkCounts.
 */
package com.cyvorio.teacher.modules.homework.correct2;

public interface SubmitStateListener {

    public void onSubmitStart();

    public void onSubmitEnd();
}
