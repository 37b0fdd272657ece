/*
 * Lists the whole-class comment labels for one composition question, good labels first and then
 * to-do labels, with a count shown for each group. The homework and question come from the
 * arguments. onViewCreatedImpl builds the list and starts task 1; onProcess requests the comment
 * data for the login token and both ids, and onGet merges the two label lists into the adapter.
 * Item taps go to a CompositionItemClickListener built with this fragment.
 */
package com.cyvorio.teacher.modules.homework;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.CompositionCommentResult;
import com.cyvorio.teacher.base.bean.LabelItemBean;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.homework.adapter.CompositionCommentAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.wb.framework.utils.BaseApp;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CompositionLabelFragment extends BaseUIFragment {

    private HomeworkItem homeworkItem;
    private QuestionItem questionItem;

    private TextView goodCountText;
    private TextView todoCountText;
    private ListView listView;

    CompositionCommentAdapter adapter;

    private AdapterView.OnItemClickListener itemClickListener = new CompositionItemClickListener(this);

    @Override
    public BaseResult onProcess(int index, int taskType, Object... parameters) {
        // Ignores its index, taskType and parameters. Both ids come from the fields set in
        // onCreateViewImpl, so those fields must be non-null by the time the task runs.
        String url = ApiUrls.getCompositionCommentUrl(LoginUserHelper.getToken(), homeworkItem.homeworkId,
                questionItem.questionId);
        return (CompositionCommentResult) new ApiRequest().get(url,
                new CompositionCommentResult(), -1L);
    }

    @Override
    public void onGet(int index, int taskType, BaseResult taskResult) {
        super.onGet(index, taskType, taskResult);
        CompositionCommentResult result = (CompositionCommentResult) taskResult;
        // Good labels go first and to-do labels after them. A null group adds nothing and is
        // counted as "0". For example, 3 good labels and null to-do labels give a list of 3 with
        // counts "3" and "0".
        List<LabelItemBean> list = new ArrayList<LabelItemBean>();
        if (result.goodLabels != null) {
            list.addAll(result.goodLabels);
        }
        if (result.todoLabels != null) {
            list.addAll(result.todoLabels);
        }
        if (result.goodLabels != null) {
            goodCountText.setText("" + result.goodLabels.size());
        } else {
            goodCountText.setText("0");
        }
        if (result.todoLabels != null) {
            todoCountText.setText("" + result.todoLabels.size());
        } else {
            todoCountText.setText("0");
        }
        // Relies on adapter and the count views existing. The task is started only after
        // onViewCreatedImpl creates them.
        adapter.setItems(list);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setLoadingEnabled(true);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        goodCountText = (TextView) view.findViewById(R.id.layout_composition_label_group_a_count);
        todoCountText = (TextView) view.findViewById(R.id.layout_composition_label_group_b_count);
        listView = (ListView) view.findViewById(R.id.layout_composition_label_listview);
        // The adapter starts empty and gets its items only in onGet.
        adapter = new CompositionCommentAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // Started only after the adapter and the count views exist, because onGet writes to
        // all of them.
        loadDefaultData(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("全班评语");
        // Both argument keys are required; onProcess dereferences both objects.
        homeworkItem = (HomeworkItem) getArguments().getSerializable("homeworkItem");
        questionItem = (QuestionItem) getArguments().getSerializable("questionItem");
        return View.inflate(getActivity(), 2130903128, null);
    }
}
