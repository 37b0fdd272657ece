/*
 * Common base for the analysis fragments: it stores a result listener and a click listener that
 * callers set and subclasses invoke, reads the question from the "questionItem" argument, and
 * offers an empty stopMedia hook for subclasses to override.
 */
package com.cyvorio.teacher.modules.homework;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.base.BaseGuideFragment;

public class BaseAnalyizeFragment extends BaseGuideFragment {

    public int getMode() {
        return 1;
    }

    public ClickListener clickListener;

    public QuestionItem getQuestionItem() {
        Bundle bd = getArguments();
        QuestionItem question = (QuestionItem) bd.getSerializable("questionItem");
        return question;
    }

    public ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public interface ResultListener {
        public void onResult(boolean isCorrect);
    }

    public interface ClickListener {
        public void onClick(View v);
    }

    public void stopMedia() {
    }

}
