/*
 * Reloads the question list in LOAD_REFRESH mode when the user pulls the swipe-refresh layout.
 */
package com.cyvorio.teacher.modules.homework;

import android.support.v4.widget.SwipeRefreshLayout;

class QuestionListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private HomeworkQuestionListFragment outer;

    QuestionListRefreshListener(HomeworkQuestionListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onRefresh() {
        outer.loadQuestions(HomeworkQuestionListFragment.LOAD_REFRESH);
    }
}
