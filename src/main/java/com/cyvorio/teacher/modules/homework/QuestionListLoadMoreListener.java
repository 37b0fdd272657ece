/*
 * Requests the next page of questions from HomeworkQuestionListFragment in LOAD_MORE mode each
 * time the pull-to-refresh list reports its last item visible.
 */
package com.cyvorio.teacher.modules.homework;

import com.cyvorio.teacher.widgets.pulltorefresh.PullToRefreshBase;

class QuestionListLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

    private HomeworkQuestionListFragment outer;

    QuestionListLoadMoreListener(HomeworkQuestionListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onLastItemVisible() {
        outer.loadQuestions(HomeworkQuestionListFragment.LOAD_MORE);
    }
}
