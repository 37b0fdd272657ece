/*
 * Opens the detail of a tapped question through HomeworkQuestionListFragment.showQuestionDetail,
 * passing both its list position and the item.
 */
package com.cyvorio.teacher.modules.homework;

import android.view.View;
import android.widget.AdapterView;

import com.cyvorio.teacher.base.database.bean.QuestionItem;

class QuestionListItemClickListener implements AdapterView.OnItemClickListener {

    private HomeworkQuestionListFragment outer;

    QuestionListItemClickListener(HomeworkQuestionListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows whose item isn't a QuestionItem are ignored.
        if (item instanceof QuestionItem) {
            outer.showQuestionDetail(position, (QuestionItem) item);
        }
    }
}
