/*
 * Shows that a class transfer is waiting for the other teacher's answer and lets the owner cancel
 * it. The class comes from the "class" argument and the teacher from "teacherInfo", with the
 * class's own teacherInfo used when that argument is missing. Cancel asks for confirmation and
 * then runs TASK_CANCEL, whose request onProcess builds and posts. On success onGet broadcasts
 * transfer and class-group changes, tells the listener and closes the page; onFail only shows a
 * toast.
 */
package com.cyvorio.teacher.modules.profile.classes;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.services.model.TeacherInfo;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A transfer of my class to another teacher that waits for the answer (arguments "class" and
 * "teacherInfo"), with a button to cancel it. The listener hears a cancelled transfer.
 */
public class ClassTransferProcessFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    /**
     * Optional; it is called only after a successful cancel.
     */
    public interface OnTransferListener {
        void onTransferChanged();
    }

    /**
     * The only task code; onProcess returns null for any other action.
     */
    private static final int TASK_CANCEL = 1;

    private ClassInfoItem classInfo;
    private TeacherInfo teacherInfo;
    private OnTransferListener transferListener;
    private Dialog dialog;

    public void setOnTransferListener(OnTransferListener listener) {
        this.transferListener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        Bundle args = getArguments();
        if (args != null) {
            Object value = args.get("class");
            if (value instanceof ClassInfoItem) {
                classInfo = (ClassInfoItem) value;
            } else if (value instanceof Parcelable) {
                classInfo = args.getParcelable("class");
            }
            // When this argument is missing, the fallback below supplies the teacher.
            teacherInfo = (TeacherInfo) args.getSerializable("teacherInfo");
        }
        // With only the class passed, the status line and the request still get a teacher from the
        // class itself.
        if (teacherInfo == null && classInfo != null) {
            teacherInfo = classInfo.teacherInfo;
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_class_transfer_process, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Without a class there is nothing to show or cancel, so the page closes.
        if (classInfo == null) {
            finish();
            return;
        }
        getUIFragmentHelper().getTitleBarView().setTitle(classInfo.className);
        TextView statusView = (TextView) view.findViewById(R.id.transfer_status_text);
        // A teacherName "X" shows as "X老师"; a missing teacher or an empty name shows the generic
        // wording.
        String teacher = teacherInfo == null || TextUtils.isEmpty(teacherInfo.teacherName) ? "对方老师"
                : teacherInfo.teacherName + "老师";
        statusView.setText("班群正在转移给" + teacher + "，等待对方确认");
        view.findViewById(R.id.transfer_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCancel();
            }
        });
    }

    private void confirmCancel() {
        // Any dialog still showing is closed first, so only one confirm dialog is open.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createConfirmDialog(getActivity(), "取消转移", "确定", "取消",
                "确定取消转移该班群吗？", new DialogHelper2.DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog d, int which) {
                        d.dismiss();
                        // Index 0 sends the cancel; any other index only closes the dialog.
                        if (which == 0) {
                            loadData(TASK_CANCEL, 2);
                        }
                    }
                });
        dialog.show();
    }

    /**
     * The transfer request of the class list pages with status "0" (refuse), sent for my own
     * class (is_my_class "1"), withdraws the transfer.
     */
    @Override
    public BaseResult onProcess(int action, int type, Object... params) {
        if (action != TASK_CANCEL) {
            return null;
        }
        JSONObject body = new JSONObject();
        try {
            // A missing teacher or teacher id is sent as an empty string rather than left out.
            body.put("to_teacher_id", teacherInfo == null || teacherInfo.teacherId == null ? "" : teacherInfo.teacherId);
            body.put("class_id", classInfo.classId);
            body.put("status", "0");
            body.put("is_my_class", "1");
        } catch (JSONException e) {
            // If the body cannot be built, null is returned and nothing is posted.
            return null;
        }
        return new ApiRequest<BaseResult>().post(ApiUrls.getTransferClassUrl(LoginUserHelper.getToken()),
                body.toString(), new BaseResult());
    }

    @Override
    public void onGet(int action, int type, BaseResult result, Object... params) {
        super.onGet(action, type, result, params);
        if (action == TASK_CANCEL) {
            ToastUtils.postShortToast(getActivity(), "操作成功");
            // Both broadcasts and the listener call run before finish() closes this page.
            BroadcastSender.sendClassTransferChanged();
            BroadcastSender.sendClassGroupChanged();
            if (transferListener != null) {
                transferListener.onTransferChanged();
            }
            finish();
        }
    }

    @Override
    public void onFail(int action, int type, BaseResult result, Object... params) {
        super.onFail(action, type, result, params);
        // The attach check keeps a failure that arrives after the page has closed from showing a
        // toast.
        if (action == TASK_CANCEL && getActivity() != null) {
            ToastUtils.postShortToast(getActivity(), "操作失败");
        }
    }
}
