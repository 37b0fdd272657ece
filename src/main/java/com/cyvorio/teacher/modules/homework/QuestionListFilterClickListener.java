/*
 * Opens the outer fragment's filter popup when the attached view is clicked; the view itself isn't
 * checked.
 */
package com.cyvorio.teacher.modules.homework;

import android.view.View;

class QuestionListFilterClickListener implements View.OnClickListener {

    private HomeworkQuestionListFragment outer;

    QuestionListFilterClickListener(HomeworkQuestionListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.showFilterPopup();
    }
}
