/*
 * Shows the logged-in user's avatar, name, school, subject and level in rows whose taps open a
 * name dialog, the city and school picker, the subject page or the level page. Name and school
 * edits are both posted as JSON to the same update-info endpoint under TASK_UPDATE: loadData hands
 * the body to onProcess for the network call, and onGet or onFail handle the result. The view
 * registers a broadcast receiver and a login listener in onViewCreatedImpl and removes both in
 * onDestroyViewImpl. The login listener, the receiver's non-school actions and each successful
 * update redraw through refresh, which re-reads the login user.
 */
package com.cyvorio.teacher.modules.profile;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.PinyinIndexModel;
import com.cyvorio.teacher.base.bean.TreeNode;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.teacher.modules.login.service.LoginStateListener2;
import com.cyvorio.teacher.widgets.DefaultImageOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The teacher's own information: avatar, name, school, subject and level. Name and school are
 * changed here, the subject behind a password check, and the level row opens the level page with
 * the arguments level, totalExp and levelExp it got.
 */
public class UserInfoEditFragment extends BaseUIFragment<FragmentWidgetAccessor> implements View.OnClickListener {

    /**
     * Action code shared by name and school updates; onProcess, onGet and onFail branch on it.
     */
    private static final int TASK_UPDATE = 1;
    private static final String ACTION_SCHOOL_CHANGED = "com.cyvorio.teacher.action_school_chande";
    private static final String ACTION_INFO_CHANGED = "com.cyvorio.infoedit.changed";
    private static final String ACTION_USER_CHANGED = "com.cyvorio.teacher_userinfochange";

    private ImageView avatarView;
    private TextView nameView;
    private TextView schoolView;
    private TextView subjectView;
    private TextView levelView;
    private Dialog dialog;

    /** The user fetched again after a change (LoginService.refresh) is shown. */
    private LoginStateListener2 userListener = new LoginStateListener2() {
        @Override
        public void onUserInfoChanged(UserItem user) {
            refresh();
        }
    };

    /**
     * A school broadcast is turned into an update request; either of the other two registered
     * actions only redraws the rows.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SCHOOL_CHANGED.equals(action)) {
                String from = intent.getStringExtra("clazzname");
                // A broadcast tagged with another page's class name is ignored; only an empty tag
                // or this class's name is accepted.
                if (!TextUtils.isEmpty(from) && !from.equals(UserInfoEditFragment.class.getName())) {
                    return;
                }
                onSchoolPicked(intent);
            } else {
                refresh();
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_user_info_edit, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBarView().setTitle("个人信息");
        avatarView = (ImageView) view.findViewById(R.id.user_info_avatar);
        nameView = (TextView) view.findViewById(R.id.user_info_name);
        schoolView = (TextView) view.findViewById(R.id.user_info_school);
        subjectView = (TextView) view.findViewById(R.id.user_info_subject);
        levelView = (TextView) view.findViewById(R.id.user_info_level);
        view.findViewById(R.id.user_info_name_row).setOnClickListener(this);
        view.findViewById(R.id.user_info_school_row).setOnClickListener(this);
        view.findViewById(R.id.user_info_subject_row).setOnClickListener(this);
        view.findViewById(R.id.user_info_level_row).setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SCHOOL_CHANGED);
        filter.addAction(ACTION_INFO_CHANGED);
        filter.addAction(ACTION_USER_CHANGED);
        // Registered here and unregistered in onDestroyViewImpl, so broadcasts are handled only
        // while the view exists.
        ReceiverUtil.registerReceiver(receiver, filter);
        loginService().getLoginObserver().addListener(userListener);
        // First fill of the rows; later fills come from the receiver, the login listener and
        // onGet.
        refresh();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        ReceiverUtil.unregisterReceiver(receiver);
        loginService().getLoginObserver().removeListener(userListener);
    }

    private LoginService loginService() {
        return (LoginService) getActivity().getSystemService(LoginService.SERVICE_NAME);
    }

    private void refresh() {
        UserItem user = LoginUserHelper.getLoginUser();
        // A null nameView means the view is not yet built, so calls that arrive before
        // onViewCreatedImpl do nothing.
        if (user == null || nameView == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(user.headPhoto, avatarView, R.drawable.profile_icon_default,
                new DefaultImageOptions());
        nameView.setText(user.userName);
        schoolView.setText(TextUtils.isEmpty(user.schoolName) ? "未设置" : user.schoolName);
        String subject = "";
        // subjectCode is text, so only a non-empty, all-digit code is parsed: "3" becomes 3 and is
        // mapped to a name, while "" or "x1" leaves the row empty.
        if (!TextUtils.isEmpty(user.subjectCode) && TextUtils.isDigitsOnly(user.subjectCode)) {
            subject = QuestionTypes.getSubjectName(Integer.parseInt(user.subjectCode));
        }
        subjectView.setText(subject);
        // The level text comes only from this fragment's arguments, not from the user record.
        String level = getArguments() == null ? null : getArguments().getString("level");
        levelView.setText(TextUtils.isEmpty(level) ? "" : level);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_info_name_row) {
            showNameDialog();
        } else if (id == R.id.user_info_school_row) {
            Bundle args = new Bundle();
            // Tags the picker with this class's name; the receiver accepts school broadcasts whose
            // tag is empty or equals this name.
            args.putString("from_clazzName", UserInfoEditFragment.class.getName());
            navigateTo(newFragment(getActivity(), CitySelectFragment.class, args));
        } else if (id == R.id.user_info_subject_row) {
            navigateTo((BaseSubFragment) Fragment.instantiate(getActivity(), ModifySubjectFragment.class.getName(), null));
        } else if (id == R.id.user_info_level_row) {
            // A copy of the arguments is passed, so the level page gets level, totalExp and
            // levelExp without sharing this Bundle; with no arguments it gets an empty Bundle.
            navigateTo((BaseSubFragment) Fragment.instantiate(getActivity(), MyLevelFragment.class.getName(),
                    getArguments() == null ? new Bundle() : new Bundle(getArguments())));
        }
    }

    private void showNameDialog() {
        // A dialog still showing is closed before its reference is replaced, so only one name
        // dialog is open.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createInputDialog(getActivity(), "修改姓名", "确定", "取消",
                nameView.getText().toString(), new DialogHelper2.ConfirmCallback() {
                    @Override
                    public void onConfirm(Dialog d, boolean confirmed, String text) {
                        d.dismiss();
                        // Empty or whitespace-only input, such as "  ", sends nothing; otherwise
                        // the trimmed text is sent as user_name.
                        if (confirmed && !TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
                            JSONObject body = new JSONObject();
                            try {
                                body.put("user_name", text.trim());
                            } catch (JSONException e) {
                                // If the body cannot be built, the edit is dropped without a
                                // request.
                                return;
                            }
                            loadData(TASK_UPDATE, 2, body.toString());
                        }
                    }
                });
        dialog.show();
    }

    /**
     * A school from the list has an id; a new one comes as its city and the typed name.
     */
    private void onSchoolPicked(Intent intent) {
        JSONObject body = new JSONObject();
        try {
            Object school = intent.getSerializableExtra("school");
            if (school instanceof PinyinIndexModel) {
                body.put("school_id", ((PinyinIndexModel) school).id);
            } else {
                TreeNode city = (TreeNode) intent.getSerializableExtra("city");
                String schoolName = intent.getStringExtra("schoolName");
                // Without a school picked from the list, both a city and a typed name are needed;
                // if either is missing, nothing is sent.
                if (city == null || TextUtils.isEmpty(schoolName)) {
                    return;
                }
                body.put("city_id", city.getCode());
                body.put("school_name", schoolName);
            }
        } catch (JSONException e) {
            return;
        }
        loadData(TASK_UPDATE, 2, body.toString());
    }

    @Override
    public BaseResult onProcess(int action, int type, Object... params) {
        if (action == TASK_UPDATE) {
            // params[0] is the JSON string built by showNameDialog or onSchoolPicked; it is posted
            // to the update URL, which carries the login token.
            return new ApiRequest<BaseResult>().post(ApiUrls.getUpdateInfoUrl(LoginUserHelper.getToken()),
                    (String) params[0], new BaseResult());
        }
        return null;
    }

    @Override
    public void onGet(int action, int type, BaseResult result, Object... params) {
        super.onGet(action, type, result, params);
        if (action == TASK_UPDATE) {
            ToastUtils.postShortToast(getActivity(), "修改成功");
            UserItem user = LoginUserHelper.getLoginUser();
            try {
                // The posted body is parsed again to tell a name change from a school change; a
                // body without user_name leaves the cached user as it is.
                JSONObject body = new JSONObject((String) params[0]);
                if (user != null && body.has("user_name")) {
                    user.userName = body.getString("user_name");
                }
            } catch (JSONException e) {
                // the body was built here
            }
            // The rows are redrawn at once from the cached user, then LoginService is asked to
            // fetch the user again, and its listener redraws the rows once more.
            refresh();
            LoginService loginService = (LoginService) getActivity().getSystemService(
                    LoginService.SERVICE_NAME);
            if (loginService != null) {
                loginService.refresh();
            }
        }
    }

    @Override
    public void onFail(int action, int type, BaseResult result, Object... params) {
        super.onFail(action, type, result, params);
        // The attach check keeps a failure that arrives after the page has closed from showing a
        // toast.
        if (action == TASK_UPDATE && getActivity() != null) {
            ToastUtils.postShortToast(getActivity(), "修改失败");
        }
    }
}
