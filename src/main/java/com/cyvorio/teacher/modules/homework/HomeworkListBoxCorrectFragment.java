package com.cyvorio.teacher.modules.homework;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.HomeworkListResult;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.modules.homework.adapter.BoxCorrectListener;
import com.cyvorio.teacher.modules.homework.adapter.HomeworkBoxAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class HomeworkListBoxCorrectFragment extends BaseUIFragment {

    ArrayList correctList;
    HomeworkItem homeworkItem;

    private ListView listView;
    private HomeworkBoxAdapter adapter;

    private BoxCorrectListener itemListener = new BoxCorrectCallback(this);

    /**
     * Groups the questions by the types corrected by the box, in this order; empty groups are left out.
     */
    public static ArrayList groupByType(List homeworkQuestions) {
        ArrayList correctBoxQuestions = new ArrayList();
        // The order here sets the group order in the adapter.
        // HomeworkListTeacherCorrectFragment.countQuestions also calls this method, so changing
        // the types changes that count.
        int[] TYPE_LIST = new int[]{0, 1, 3, 7, 6, 5};
        for (int i = 0; i < TYPE_LIST.length; i++) {
            List list1 = filterByType(homeworkQuestions, TYPE_LIST[i]);
            if (list1 != null && !list1.isEmpty()) {
                correctBoxQuestions.add(list1);
            }
        }
        return correctBoxQuestions;
    }

    /**
     * Always returns a new list, which is empty when nothing matches. The input must be non-null
     * and hold only QuestionItem items.
     */
    public static List filterByType(List list, int type) {
        List correctBoxQuestions = new ArrayList();
        for (int j = 0; j < list.size(); j++) {
            QuestionItem question = (QuestionItem) list.get(j);
            if (question.type == type) {
                correctBoxQuestions.add(question);
            }
        }
        return correctBoxQuestions;
    }

    @Override
    public void onGet(int index, int taskType,
                             BaseResult taskResult) {
        super.onGet(index, taskType, taskResult);
        HomeworkListResult result = (HomeworkListResult) taskResult;
        // Kept so onViewCreatedImpl can fill the adapter when the result arrives before the view
        // exists.
        correctList = groupByType(result.questions);
        // Shows the empty status when there is no group; without an adapter yet the list waits.
        if (correctList.isEmpty()) {
            getEmptyView().showEmpty(2130837996,
                    "没有要批改的题目,去教师批改看看吧");
        } else if (adapter != null) {
            adapter.setItems(correctList);
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        this.setTitleBarVisible(false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (ListView) view
                .findViewById(R.id.layout_homework_list_box_correct_listview);
        adapter = new HomeworkBoxAdapter(getActivity(), itemListener);
        listView.setAdapter(adapter);
        // The result may have arrived from the parent fragment before this view was created.
        if (correctList != null) {
            adapter.setItems(correctList);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Same arguments as the parent HomeworkListFragment, so this reads the same homework.
        homeworkItem = (HomeworkItem) getArguments().getSerializable(
                "homeworkItem");
        View view = View.inflate(getActivity(),
                2130903163, null);
        return view;
    }
}
