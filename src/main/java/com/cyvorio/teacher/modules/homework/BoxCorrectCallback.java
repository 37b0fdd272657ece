package com.cyvorio.teacher.modules.homework;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.homework.adapter.BoxCorrectListener;
import com.cyvorio.teacher.modules.homework.correct.AnswerCorrectFragment;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import java.util.List;

/**
 * Opens the correction screen for a question tapped in the box-corrected list.
 */
class BoxCorrectCallback implements BoxCorrectListener {

    private HomeworkListBoxCorrectFragment outer;

    BoxCorrectCallback(HomeworkListBoxCorrectFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onQuestionClick(QuestionItem question, int position, List<QuestionItem> group) {
        openCorrection(outer, outer.homeworkItem, question, position, group);
    }

    /**
     * Every type opens the picture answer screen: the type screens (fill-in 3/4, composition 8,
     * translation 9) are written against another correction base that this tree does not have.
     */
    static void openCorrection(BaseUIFragment host, HomeworkItem homework, QuestionItem question,
            int position, List<QuestionItem> group) {
        if (host.getActivity() == null || question == null) {
            return;
        }
        Class<?> cls = AnswerCorrectFragment.class;
        Bundle bundle = new Bundle();
        bundle.putSerializable("homeworkItem", homework);
        bundle.putSerializable("questionItem", question);
        bundle.putInt("index", position);
        bundle.putInt("count", group == null ? 0 : group.size());
        bundle.putInt("showIndex", position + 1);
        host.navigateTo((BaseSubFragment) Fragment.instantiate(host.getActivity(), cls.getName(), bundle));
    }
}
