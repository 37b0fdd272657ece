/*
 * Runs loadQuestions later with a fixed mode, and skips the load if the fragment has lost its
 * activity by then.
 */
package com.cyvorio.teacher.modules.homework;

class QuestionListLoadRunnable implements Runnable {

    private HomeworkQuestionListFragment outer;
    private int mode;

    QuestionListLoadRunnable(HomeworkQuestionListFragment outer, int mode) {
        this.outer = outer;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (outer.getActivity() != null) {
            outer.loadQuestions(mode);
        }
    }
}
