/*
 * Collects a grade part and a subject for the teacher, preselects both from the logged-in user,
 * and saves them locally or on the server. gradePartIndex indexes GRADE_PART_CODES, and
 * subjectCode is a grid position that is also the code sent out; -1 in either means nothing is
 * chosen. confirm checks both values. Without a login it writes them to preferences and calls
 * selected directly. With a login it posts them in a background task, and onGet updates the cached
 * user, refreshes the login service and then calls selected, which broadcasts the choice and
 * notifies the listener.
 */
package com.cyvorio.teacher.modules.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.login.service.LoginService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the grade part (学段: 1 primary, 2 junior, 3 senior school) and the subject taught. Before
 * login the choice is kept in prefs_login_gradepart / prefs_login_subject; after login it is sent
 * to the server and the user is reloaded. Either way the subject-info broadcast goes out and the
 * listener hears onSelected.
 */
public class MainSelectSubjectFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    public interface SubjectSelectListener {
        void onSelected();
    }

    /**
     * Parallel arrays: index i pairs the code sent out with the label of the i-th grade-part
     * button.
     */
    static final String[] GRADE_PART_CODES = {"1", "2", "3"};
    static final String[] GRADE_PART_NAMES = {"小学", "初中", "高中"};

    private static final int TASK_UPDATE = 1;

    private SubjectSelectListener listener;
    /**
     * Both selections start at -1, and confirm refuses to go on while either one is still
     * negative.
     */
    private int gradePartIndex = -1;
    private int subjectCode = -1;
    private TextView[] gradePartViews;
    private SubjectGridAdapter subjectAdapter;

    public void setSubjectSelectListener(SubjectSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle args = getArguments();
        // Opened from the start sequence (subject_from 3) the page is the only one: no sliding back.
        setSlideable(args == null || args.getInt("subject_from", 0) != 3);
        UserItem user = LoginUserHelper.getLoginUser();
        if (user != null) {
            // Compares the user's saved grade part with each code. An unknown or null value leaves
            // the index at -1.
            for (int i = 0; i < GRADE_PART_CODES.length; i++) {
                if (GRADE_PART_CODES[i].equals(user.gradePart)) {
                    gradePartIndex = i;
                }
            }
            // Only an all-digit code is parsed: "3" becomes 3 and highlights grid cell 3. Any
            // other value leaves no subject selected.
            if (!TextUtils.isEmpty(user.subjectCode) && TextUtils.isDigitsOnly(user.subjectCode)) {
                subjectCode = Integer.parseInt(user.subjectCode);
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_main_select_subject, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBarView().setTitle("选择学段和学科");
        gradePartViews = new TextView[] {(TextView) view.findViewById(R.id.select_gradepart_primary),
                (TextView) view.findViewById(R.id.select_gradepart_junior),
                (TextView) view.findViewById(R.id.select_gradepart_senior)};
        // The loop index is copied into a final local, so each button's listener keeps its own
        // index.
        for (int i = 0; i < gradePartViews.length; i++) {
            final int index = i;
            gradePartViews[i].setText(GRADE_PART_NAMES[i]);
            gradePartViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gradePartIndex = index;
                    refreshGradeParts();
                }
            });
        }
        GridView grid = (GridView) view.findViewById(R.id.select_subject_grid);
        subjectAdapter = new SubjectGridAdapter();
        grid.setAdapter(subjectAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The clicked position itself becomes the subject code, so the cell order must
                // match QuestionTypes.getSubjectName.
                subjectCode = position;
                subjectAdapter.notifyDataSetChanged();
            }
        });
        Button confirm = (Button) view.findViewById(R.id.select_subject_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // Runs once the views exist, so a grade part preselected from the user shows highlighted.
        refreshGradeParts();
    }

    private void refreshGradeParts() {
        for (int i = 0; i < gradePartViews.length; i++) {
            gradePartViews[i].setSelected(i == gradePartIndex);
            // The selected button gets green text and the others dark gray, the same pair the
            // subject grid uses.
            gradePartViews[i].setTextColor(i == gradePartIndex ? 0xff46b789 : 0xff333333);
        }
    }

    private void confirm() {
        if (gradePartIndex < 0) {
            ToastUtils.postShortToast(getActivity(), "请选择学段");
            return;
        }
        if (subjectCode < 0) {
            ToastUtils.postShortToast(getActivity(), "请选择科目");
            return;
        }
        String gradePart = GRADE_PART_CODES[gradePartIndex];
        // Example: index 1 and cell 4 send gradePart "2" and subject "4".
        String subject = String.valueOf(subjectCode);
        LoginService loginService = (LoginService) getActivity().getSystemService(
                LoginService.SERVICE_NAME);
        // A missing login service counts as logged out, so the choice goes to preferences.
        if (loginService != null && loginService.isLoggedIn()) {
            // Passed in the order subject, grade part, which onProcess and onGet read back as
            // params[0] and params[1].
            loadData(TASK_UPDATE, 2, subject, gradePart);
        } else {
            PreferenceUtils.putString("prefs_login_gradepart", gradePart);
            PreferenceUtils.putString("prefs_login_subject", subject);
            selected(subject, gradePart);
        }
    }

    private void selected(String subject, String gradePart) {
        BroadcastSender.sendSubjectInfoChanged(subject, gradePart);
        if (listener != null) {
            listener.onSelected();
        }
        // opened as a page (not the start sequence's only page): it closes itself
        if (listener == null || getArguments() == null || getArguments().getInt("subject_from", 0) != 3) {
            finish();
        }
    }

    /**
     * Sends the teacher's subject and grade part to the server; blocking.
     */
    static BaseResult postSubject(String subject, String gradePart) {
        // Returns null if the body cannot be built. Otherwise it returns the result of a POST to
        // the update-info address, built with the current login token.
        JSONObject body = new JSONObject();
        try {
            body.put("subject", subject);
            body.put("grade_part", gradePart);
        } catch (JSONException e) {
            return null;
        }
        return new ApiRequest<BaseResult>().post(ApiUrls.getUpdateInfoUrl(LoginUserHelper.getToken()),
                body.toString(), new BaseResult());
    }

    @Override
    public BaseResult onProcess(int action, int type, Object... params) {
        if (action == TASK_UPDATE) {
            // The casts follow the order in which confirm passes the parameters.
            return postSubject((String) params[0], (String) params[1]);
        }
        return null;
    }

    @Override
    public void onGet(int action, int type, BaseResult result, Object... params) {
        super.onGet(action, type, result, params);
        if (action == TASK_UPDATE) {
            // The cached user gets the sent values before the login service is refreshed and
            // before the broadcast goes out.
            UserItem user = LoginUserHelper.getLoginUser();
            if (user != null) {
                user.subjectCode = (String) params[0];
                user.gradePart = (String) params[1];
            }
            LoginService loginService = (LoginService) getActivity().getSystemService(
                    LoginService.SERVICE_NAME);
            if (loginService != null) {
                loginService.refresh();
            }
            selected((String) params[0], (String) params[1]);
        }
    }

    @Override
    public void onFail(int action, int type, BaseResult result, Object... params) {
        super.onFail(action, type, result, params);
        // getActivity can be null if the page went away while the request ran; then no toast is
        // shown.
        if (action == TASK_UPDATE && getActivity() != null) {
            ToastUtils.postShortToast(getActivity(), "修改学科失败");
        }
    }

    private class SubjectGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A fixed ten cells, positions 0 to 9, each labelled by QuestionTypes.getSubjectName.
            return 10;
        }

        @Override
        public Object getItem(int position) {
            return QuestionTypes.getSubjectName(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_select_subject_item, null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.select_subject_name);
            name.setText(QuestionTypes.getSubjectName(position));
            // A cell is highlighted when its position equals subjectCode, so the
            // notifyDataSetChanged after a click moves the highlight.
            name.setSelected(position == subjectCode);
            name.setTextColor(position == subjectCode ? 0xff46b789 : 0xff333333);
            return convertView;
        }
    }
}
