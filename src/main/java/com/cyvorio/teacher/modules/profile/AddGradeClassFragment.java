/*
 * Collects a grade from a grid and a class name, checks both, then either posts a create-class
 * request or reports the values directly. With argument type 1, confirm starts the TASK_CREATE
 * load: onProcess builds the JSON body and posts it, and onGet broadcasts the class-group change
 * before reporting. Otherwise confirm reports at once. Reporting calls the listener, if set, and
 * closes the page, while selectedGrade is shared by the grid click handler, GradeAdapter
 * highlighting and confirm.
 */
package com.cyvorio.teacher.modules.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.AddClassResult;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grade picker plus class-name input. With argument type 1 the page creates the class itself;
 * otherwise it only hands the confirmed grade and name to the listener. Either way the listener
 * hears the values and the page closes.
 */
public class AddGradeClassFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    private static final int TASK_CREATE = 1;

    private OnClassAddedListener listener;
    private int type;
    /**
     * Index into QuestionTypes.gradeCodes. -1 means nothing is picked yet, which confirm rejects.
     */
    private int selectedGrade = -1;
    private GridView gradeGrid;
    private EditText classNameInput;
    private GradeAdapter gradeAdapter;

    public void setOnClassAddedListener(OnClassAddedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Missing arguments or a missing type key give 0, the report-only mode.
        type = getArguments() == null ? 0 : getArguments().getInt("type", 0);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_add_grade_class, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBarView().setTitle("创建班群");
        gradeGrid = (GridView) view.findViewById(R.id.add_class_grade_grid);
        classNameInput = (EditText) view.findViewById(R.id.add_class_name);
        Button confirm = (Button) view.findViewById(R.id.add_class_confirm);
        gradeAdapter = new GradeAdapter();
        gradeGrid.setAdapter(gradeAdapter);
        gradeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Redraws the whole grid so the old cell loses the highlight and the new one gains
                // it.
                selectedGrade = position;
                gradeAdapter.notifyDataSetChanged();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        String className = classNameInput.getText().toString().trim();
        // The grade is checked before the name, so with both missing only the grade toast shows.
        if (selectedGrade < 0) {
            ToastUtils.postShortToast(getActivity(), "请选择年级");
            return;
        }
        if (TextUtils.isEmpty(className)) {
            ToastUtils.postShortToast(getActivity(), "请填写班级名称");
            return;
        }
        // The grid position maps directly into the code array; position 0 sends gradeCodes[0].
        String grade = QuestionTypes.gradeCodes[selectedGrade];
        if (type == 1) {
            // onProcess and onGet read grade and className back as params[0] and params[1], in
            // this order.
            loadData(TASK_CREATE, 2, grade, className);
        } else {
            done(grade, className);
        }
    }

    private void done(String grade, String className) {
        if (listener != null) {
            listener.onClassAdded(grade, className);
        }
        // Closes the page even when no listener is set.
        finish();
    }

    @Override
    public BaseResult onProcess(int action, int type, Object... params) {
        // Only TASK_CREATE is handled. Null is returned for any other action, and also when the
        // body cannot be built.
        if (action != TASK_CREATE) {
            return null;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("grade", (String) params[0]);
            body.put("class_name", (String) params[1]);
        } catch (JSONException e) {
            return null;
        }
        // The login token goes into the URL, and the body carries grade and class_name.
        return new ApiRequest<AddClassResult>().post(ApiUrls.getCreateClassUrl(LoginUserHelper.getToken()),
                body.toString(), new AddClassResult());
    }

    @Override
    public void onGet(int action, int type, BaseResult result, Object... params) {
        super.onGet(action, type, result, params);
        // On success the class-group change is broadcast before the listener hears the values,
        // then the page closes.
        if (action == TASK_CREATE) {
            ToastUtils.postShortToast(getActivity(), "添加班群成功");
            BroadcastSender.sendClassGroupChanged();
            done((String) params[0], (String) params[1]);
        }
    }

    @Override
    public void onFail(int action, int type, BaseResult result, Object... params) {
        super.onFail(action, type, result, params);
        // Skips toasts once the page is detached. Two server error codes map to their own
        // messages; anything else, including a null result, shows the generic failure.
        if (action != TASK_CREATE || getActivity() == null) {
            return;
        }
        if (result != null && "21003".equals(result.getErrorCode())) {
            ToastUtils.postShortToast(getActivity(), "该年级不存在该科目");
        } else if (result != null && "21004".equals(result.getErrorCode())) {
            ToastUtils.postShortToast(getActivity(), "不能创建该学段的班群");
        } else {
            ToastUtils.postShortToast(getActivity(), "创建班群失败");
        }
    }

    /**
     * One cell per grade code, labelled by QuestionTypes.getGradeName. The cell at selectedGrade
     * is marked selected and drawn in the highlight color, and the rest use the normal color.
     */
    private class GradeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return QuestionTypes.gradeCodes.length;
        }

        @Override
        public Object getItem(int position) {
            return QuestionTypes.gradeCodes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_add_class_grade_item, null);
            }
            TextView text = (TextView) convertView.findViewById(R.id.add_class_grade_name);
            text.setText(QuestionTypes.getGradeName(QuestionTypes.gradeCodes[position]));
            text.setSelected(position == selectedGrade);
            text.setTextColor(position == selectedGrade ? 0xff46b789 : 0xff333333);
            return convertView;
        }
    }
}
