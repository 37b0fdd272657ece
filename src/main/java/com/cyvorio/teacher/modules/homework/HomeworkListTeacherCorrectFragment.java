/*
 * Second tab of the homework list. It shows the questions that need teacher correction, grouped in
 * the fixed type order 2, 9, 8, 4, and gives the adapter a total count. The parent
 * HomeworkListFragment calls onGet directly with the shared detail result, which may happen before
 * this fragment's view exists. So onGet stores the groups and the count, and onViewCreatedImpl
 * fills the adapter from them once the list is built. The count comes from the box-corrected
 * groups of HomeworkListBoxCorrectFragment.groupByType, not from the teacher groups shown here.
 */
package com.cyvorio.teacher.modules.homework;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.HomeworkListResult;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.modules.homework.adapter.TeacherCorrectAdapter;
import com.cyvorio.teacher.modules.homework.adapter.TeacherCorrectListener;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class HomeworkListTeacherCorrectFragment extends BaseUIFragment {

    private ListView listView;
    private TeacherCorrectAdapter adapter;
    HomeworkItem homeworkItem;
    private List correctList;
    private int totalCount;

    private TeacherCorrectListener itemListener = new TeacherCorrectCallback(this);

    /**
     * Returns a new list each time. The input must be non-null and hold only QuestionItem
     * elements, because each element is cast.
     */
    private List filterByType(List list, int type) {
        List correctBoxQuestions = new ArrayList();
        for (int j = 0; j < list.size(); j++) {
            QuestionItem question = (QuestionItem) list.get(j);
            if (question.type == type) {
                correctBoxQuestions.add(question);
            }
        }
        return correctBoxQuestions;
    }

    /**
     * Counts the box-corrected questions; questions of type 5, 6 and 7 count once per entry of their answer list.
     */
    private int countQuestions(List originList) {
        // Types 5, 6 and 7 add the size of their answerList, which must be non-null; every other
        // box type adds 1. For example, a type-0 question plus a type-6 question with 3 answers
        // gives 1 + 3 = 4.
        int count = 0;
        List<List<QuestionItem>> groupList = HomeworkListBoxCorrectFragment
                .groupByType(originList);
        for (int i = 0; i < groupList.size(); i++) {
            List<QuestionItem> list = groupList.get(i);
            if (list != null) {
                for (int j = 0; j < list.size(); j++) {
                    QuestionItem item = list.get(j);
                    if (item.type == 6
                            || item.type == 5
                            || item.type == 7) {
                        count += item.answerList.size();
                    } else {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    public List groupByType(List list) {
        List teacherCorrectList = new ArrayList();
        // Types outside 2, 9, 8, 4 are dropped and empty groups are left out, so the result holds
        // 0 to 4 groups. For example, questions of types 2, 4, 4 give [[q2], [q4, q4]].
        int[] TYPE_LIST = new int[]{2, 9, 8, 4};
        for (int i = 0; i < TYPE_LIST.length; i++) {
            List list1 = filterByType(list, TYPE_LIST[i]);
            if (list1 != null && list1.isEmpty() == false) {
                teacherCorrectList.add(list1);
            }
        }
        return teacherCorrectList;
    }

    @Override
    public void onGet(int index, int taskType,
                             BaseResult taskResult) {
        super.onGet(index, taskType, taskResult);
        HomeworkListResult result = (HomeworkListResult) taskResult;
        // result.questions must be non-null. The parent forwards the result only after checking
        // that it is non-empty.
        correctList = groupByType(result.questions);
        totalCount = countQuestions(result.questions);
        // Shows the empty status when there is no teacher group; without an adapter yet the list waits.
        if (correctList.size() <= 0) {
            getEmptyView().showEmpty(2130837996,
                    "没有要批改的习题,去盒子批改看看吧");
        } else if (adapter != null) {
            adapter.setTotalCount(totalCount);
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
                .findViewById(R.id.layout_homework_list_teacher_correct_listview);
        // homeworkItem was already set from the arguments in onCreateViewImpl, which runs before
        // this method.
        adapter = new TeacherCorrectAdapter(getActivity(), homeworkItem, itemListener);
        listView.setAdapter(adapter);
        // Fills the adapter from a result that arrived before the view existed.
        if (correctList != null) {
            adapter.setTotalCount(totalCount);
            adapter.setItems(correctList);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Same key the parent reads, since both use the parent's arguments.
        homeworkItem = (HomeworkItem) getArguments().getSerializable(
                "homeworkItem");
        View view = View.inflate(getActivity(),
                2130903164, null);
        return view;
    }
}
