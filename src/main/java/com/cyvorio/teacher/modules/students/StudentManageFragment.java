/*
 * Shows one class's students with a remove button on each row and reports on close whether any
 * were removed. Network work runs through loadData, which calls onProcess to send the request and
 * then onGet or onFail with the same action code and params. TASK_LIST fills the adapter;
 * TASK_REMOVE posts one removal confirmed in a dialog. onDestroyImpl reports RESULT_CHANGED to the
 * top listener once any removal has succeeded.
 */
package com.cyvorio.teacher.modules.students;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.StudentList;
import com.cyvorio.teacher.modules.base.SingleTypeAdapter;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The roster of one class with a remove button per student. Arguments: classId, classCode,
 * className, subjectCode, groupId, grade. When it closes, the top listener gets result 2 if
 * students were removed (the list reloads), else 0.
 */
public class StudentManageFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    /**
     * The result code sent to the top listener when at least one student was removed.
     */
    public static final int RESULT_CHANGED = 2;

    /**
     * The action codes route each loadData call to the matching branch of onProcess, onGet and
     * onFail.
     */
    private static final int TASK_LIST = 0;
    private static final int TASK_REMOVE = 1;

    /**
     * Read from the arguments at creation and used by both the list and the removal requests.
     */
    private String classId;
    private ManageAdapter adapter;
    /**
     * The confirm dialog that is currently shown, kept so it can be closed before a new one opens.
     */
    private Dialog dialog;
    /**
     * Set by the first successful removal and never cleared while the page lives.
     */
    private boolean changed;
    /**
     * May be null, in which case nothing is reported on close.
     */
    private OnTopFragmentListener topListener;

    public void setOnTopFragmentListener(OnTopFragmentListener listener) {
        this.topListener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // getArguments() must be set before creation; a missing classId leaves the field null.
        classId = getArguments().getString("classId");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_student_manage, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        String className = getArguments().getString("className");
        // An empty or missing class name falls back to the default title.
        getUIFragmentHelper().getTitleBarView().setTitle(TextUtils.isEmpty(className) ? "学生管理" : className);
        ListView listView = (ListView) view.findViewById(R.id.student_manage_list);
        adapter = new ManageAdapter();
        listView.setAdapter(adapter);
        // The adapter must exist before this load, because onGet writes into it.
        loadData(TASK_LIST, 1);
    }

    /**
     * Builds the request for an action; any code other than the two actions returns null.
     */
    @Override
    public BaseResult onProcess(int action, int type, Object... params) {
        if (action == TASK_LIST) {
            return new ApiRequest<StudentList>().get(ApiUrls.getAllStudentUrl(LoginUserHelper.getToken(), classId),
                    new StudentList());
        }
        if (action == TASK_REMOVE) {
            // params[0] is the student passed by confirmRemove, cast back to StuData.
            StudentList.StuData student = (StudentList.StuData) params[0];
            JSONObject body = new JSONObject();
            try {
                body.put("student_id", student.studentId);
                body.put("class_id", classId);
            } catch (JSONException e) {
                // A failure to build the body returns null and sends nothing.
                return null;
            }
            return new ApiRequest<BaseResult>().post(ApiUrls.getRemoveClassStudentUrl(LoginUserHelper.getToken()),
                    body.toString(), new BaseResult());
        }
        return null;
    }

    @Override
    public void onGet(int action, int type, BaseResult result, Object... params) {
        super.onGet(action, type, result, params);
        if (action == TASK_LIST) {
            // The whole list is replaced with the loaded students; an empty result also shows the
            // empty state.
            adapter.setItems(((StudentList) result).students);
            if (adapter.getCount() == 0) {
                getUIFragmentHelper().getEmptyStateView().showEmpty(0, "该班没有学生加入");
            }
        } else if (action == TASK_REMOVE) {
            // The row removed is the same object passed through params, so only the confirmed
            // student disappears.
            adapter.removeItem((StudentList.StuData) params[0]);
            changed = true;
            ToastUtils.postShortToast(getActivity(), "已移出班级");
        }
    }

    @Override
    public void onFail(int action, int type, BaseResult result, Object... params) {
        super.onFail(action, type, result, params);
        // Only removal failures are toasted; list failures are left to the base class.
        if (action == TASK_REMOVE && getActivity() != null) {
            ToastUtils.postShortToast(getActivity(), "操作失败");
        }
    }

    /**
     * Closes any showing dialog first, so only one confirm dialog is open at a time.
     */
    private void confirmRemove(final StudentList.StuData student) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createConfirmDialog(getActivity(), "移出学生", "确定", "取消",
                "确定将" + student.name + "移出班级吗？", new DialogHelper2.DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog d, int which) {
                        // Button 0 confirms; every button closes the dialog.
                        if (which == 0) {
                            loadData(TASK_REMOVE, 2, student);
                        }
                        d.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * The result is reported as the page is destroyed, with request code 0 and no return values.
     */
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (topListener != null) {
            // With no removals the result code is 0.
            topListener.onTop(0, changed ? RESULT_CHANGED : 0, null);
        }
    }

    /**
     * Binds a student's name and number to a row and wires its remove button to the confirm
     * dialog.
     */
    private class ManageAdapter extends SingleTypeAdapter<StudentList.StuData> {

        /**
         * getActivity() is read here, so the adapter is created only once the view exists.
         */
        ManageAdapter() {
            super(getActivity());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.layout_student_manage_row, null);
            }
            // A null or empty student number shows an empty field.
            final StudentList.StuData student = getItem(position);
            ((TextView) convertView.findViewById(R.id.student_manage_name)).setText(student.name);
            ((TextView) convertView.findViewById(R.id.student_manage_number)).setText(
                    TextUtils.isEmpty(student.studentNumber) ? "" : student.studentNumber);
            // The click listener is set again on every bind, so a recycled row removes its current
            // student, not an earlier one.
            convertView.findViewById(R.id.student_manage_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemove(student);
                }
            });
            return convertView;
        }
    }
}
