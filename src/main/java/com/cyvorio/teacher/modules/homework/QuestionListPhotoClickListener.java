/*
 * Starts the outer fragment's photo assignment flow on any click of the view it is attached to.
 */
package com.cyvorio.teacher.modules.homework;

import android.view.View;

class QuestionListPhotoClickListener implements View.OnClickListener {

    private HomeworkQuestionListFragment outer;

    QuestionListPhotoClickListener(HomeworkQuestionListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.openPhotoAssign();
    }
}
