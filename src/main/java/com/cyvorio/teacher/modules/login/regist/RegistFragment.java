/*
 * Drives teacher sign-up. Three fields for the phone number, SMS code and password sit above a
 * container that shows two StepsFragment children in turn, and one button moves from step to step
 * and finally submits. Every text change and step change recomputes whether that button is
 * enabled. Sending a code and submitting both go through loadData, whose action code onProcess
 * uses to pick its requests. The register body mixes this fragment's fields with the picks kept in
 * the RegistInfo singleton, and a successful registration is followed at once by a login whose
 * result decides between onGet and onFail.
 */
package com.cyvorio.teacher.modules.login.regist;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.TokenResult;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：手机号、短信验证码和密码，然后两步（学校、科目、学段；年级、班级）。The account is created and then
 * logged in; the login service tells its listeners as for any login. Argument "account" fills
 * the phone number.
 */
public class RegistFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    /**
     * Number of class entries that SelectClassFragment offers, which is why it is package-visible.
     * Entry i is formatted from regist_class_name with i + 1, so 20 gives classes 1 to 20.
     */
    static final int CLASS_COUNT = 20;

    /**
     * Action codes passed to loadData and matched again in onPreAction, onProcess, onGet and
     * onFail. They must stay distinct, since every one of those callbacks branches on them.
     */
    private static final int ACTION_REGIST = 1;
    private static final int ACTION_SEND_CODE = 2;

    private EditText accountEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private Button nextButton;
    /**
     * Both steps in display order, built each time the view is created. currentStep indexes into
     * this array and changes only in showStep.
     */
    private StepsFragment[] steps;
    private int currentStep;

    /**
     * Shared by all three top fields, so typing in any of them re-evaluates the button.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshNextButton();
        }
    };

    /**
     * One listener serves two buttons. The send-code button is told apart by its id, and any other
     * click is treated as the next/submit button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.regist_send_code) {
                sendCode();
            } else {
                onNext();
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // RegistInfo is a process-wide singleton, so picks left by an earlier, unfinished
        // registration would otherwise end up in this one's request body.
        RegistInfo.getInstance().clear();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_regist, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (getTitleBar() != null) {
            getTitleBar().setTitle(getString(R.string.regist_title));
        }
        accountEdit = (EditText) view.findViewById(R.id.regist_account);
        codeEdit = (EditText) view.findViewById(R.id.regist_code);
        passwordEdit = (EditText) view.findViewById(R.id.regist_password);
        nextButton = (Button) view.findViewById(R.id.regist_next);
        // Lets the caller prefill the phone number; without arguments the field keeps whatever the
        // layout gives it.
        if (getArguments() != null) {
            accountEdit.setText(getArguments().getString("account"));
        }
        accountEdit.addTextChangedListener(inputWatcher);
        codeEdit.addTextChangedListener(inputWatcher);
        passwordEdit.addTextChangedListener(inputWatcher);
        nextButton.setOnClickListener(clickListener);
        view.findViewById(R.id.regist_send_code).setOnClickListener(clickListener);

        // Each step gets a back reference so its own watchers can call refreshNextButton while its
        // fields change.
        RegistStepSchoolAndSubjectFragment schoolStep = new RegistStepSchoolAndSubjectFragment();
        schoolStep.setRegistFragment(this);
        RegistStepGradeAndClassFragment gradeStep = new RegistStepGradeAndClassFragment();
        gradeStep.setRegistFragment(this);
        steps = new StepsFragment[]{schoolStep, gradeStep};
        showStep(0);
    }

    private void showStep(int index) {
        currentStep = index;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.regist_step_container, steps[index]);
        // commitNow runs the replace synchronously, so the step's view exists by the time
        // onStepShown and refreshNextButton read it. The AllowingStateLoss form does not throw if
        // state was already saved.
        ft.commitNowAllowingStateLoss();
        // Only the last step's button reads as submit; with two steps that is index 1.
        nextButton.setText(index == steps.length - 1 ? R.string.regist_submit : R.string.regist_next);
        steps[index].onStepShown();
        refreshNextButton();
    }

    /**
     * The next button is enabled while the phone number, the code, the password and the current
     * step are filled in.
     */
    public void refreshNextButton() {
        // Step watchers can fire before onViewCreatedImpl has built the button and the steps
        // array, so such early calls do nothing.
        if (nextButton == null || steps == null) {
            return;
        }
        // The phone number and code are trimmed but the password is not, so a password of only
        // spaces counts as filled. A step whose view does not exist yet counts as incomplete.
        boolean complete = !TextUtils.isEmpty(accountEdit.getText().toString().trim())
                && !TextUtils.isEmpty(codeEdit.getText().toString().trim())
                && !TextUtils.isEmpty(passwordEdit.getText().toString())
                && steps[currentStep].getView() != null && steps[currentStep].isInputComplete();
        nextButton.setEnabled(complete);
    }

    private void sendCode() {
        if (TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
            ToastUtils.showToast(getActivity(), getString(R.string.login_account_empty));
            return;
        }
        // The trimmed number arrives in onProcess as params[0].
        loadData(ACTION_SEND_CODE, 2, accountEdit.getText().toString().trim());
    }

    /**
     * Rechecks what refreshNextButton checks, but with a toast that names the first missing field,
     * and then lets the current step validate itself. Before the last step it only advances; only
     * the last step sends the registration.
     */
    private void onNext() {
        if (TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
            ToastUtils.showToast(getActivity(), getString(R.string.login_account_empty));
            return;
        }
        if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
            ToastUtils.showToast(getActivity(), getString(R.string.regist_code_empty));
            return;
        }
        if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            ToastUtils.showToast(getActivity(), getString(R.string.login_password_empty));
            return;
        }
        if (!steps[currentStep].validateInput()) {
            return;
        }
        if (currentStep < steps.length - 1) {
            showStep(currentStep + 1);
            return;
        }
        // Index 1 is the grade/class step as built in onViewCreatedImpl; its fields are read
        // directly.
        RegistStepGradeAndClassFragment gradeStep = (RegistStepGradeAndClassFragment) steps[1];
        String grade = gradeStep.gradeEdit.getText().toString();
        String[] grades = getResources().getStringArray(R.array.regist_grade_names);
        // The grade code is the 1-based position of the shown name in regist_grade_names, so the
        // third name gives "3". It stays empty when no name matches. If a name appears twice the
        // later position wins, because the loop does not stop at the first match.
        String gradeCode = "";
        for (int i = 0; i < grades.length; i++) {
            if (grades[i].equals(grade)) {
                gradeCode = String.valueOf(i + 1);
            }
        }
        // The argument order fixes the params indices in onProcess: 0 phone, 1 password, 2 grade
        // code, 3 class name, 4 SMS code.
        loadData(ACTION_REGIST, 2, accountEdit.getText().toString().trim(), passwordEdit.getText().toString(),
                gradeCode, gradeStep.classEdit.getText().toString(), codeEdit.getText().toString().trim());
    }

    @Override
    public void onPreAction(int action, int type) {
        super.onPreAction(action, type);
        // Only registration shows a loading message; sending a code does not.
        if (action == ACTION_REGIST && getLoadingView() != null) {
            getLoadingView().showLoading(getString(R.string.regist_loading));
        }
    }

    @Override
    public BaseResult onProcess(int action, int type, Object... params) {
        // The number is first checked against the mobile-exist endpoint. If that result is not
        // available it is returned unchanged and no code is sent.
        if (action == ACTION_SEND_CODE) {
            BaseResult verify = new ApiRequest<BaseResult>().get(
                    ApiUrls.getVerifyMobileExistUrl((String) params[0], 1), new BaseResult());
            if (!verify.isAvailable()) {
                return verify;
            }
            return new ApiRequest<TokenResult>().get(ApiUrls.getSendMobileCodeUrl((String) params[0], "1"),
                    new TokenResult());
        }
        if (action != ACTION_REGIST) {
            return super.onProcess(action, type, params);
        }
        // Stage, subject and school come from RegistInfo, which the first step's pickers fill, not
        // from params.
        String account = (String) params[0];
        String password = (String) params[1];
        RegistInfo info = RegistInfo.getInstance();
        JSONObject body = new JSONObject();
        try {
            body.put("mobile", account);
            body.put("code", params[4]);
            body.put("password", password);
            body.put("school_name", info.getSchoolName());
            body.put("grade_part", info.getGradePart());
            body.put("subject", info.getSubject());
            body.put("grade", params[2]);
            body.put("class_name", params[3]);
        } catch (JSONException e) {
        }
        BaseResult result = new ApiRequest<BaseResult>().post(ApiUrls.getRegisterUrl(), body.toString(), new BaseResult());
        // A registration result that is not available is returned without trying to log in.
        if (!result.isAvailable()) {
            return result;
        }
        // Registration and login share one action, so the login's result, not the registration's,
        // is what reaches onGet or onFail.
        LoginService loginService = (LoginService) getService(LoginService.SERVICE_NAME);
        return loginService.login(account, password);
    }

    @Override
    public void onGet(int action, int type, BaseResult result) {
        super.onGet(action, type, result);
        // After a code is sent, the cursor moves to the code field.
        if (action == ACTION_SEND_CODE) {
            ToastUtils.showToast(getActivity(), getString(R.string.regist_code_sent));
            codeEdit.requestFocus();
        }
        if (action == ACTION_REGIST) {
            // The picks are cleared once the user is logged in, so a later registration starts
            // empty.
            RegistInfo.getInstance().clear();
            VirtualAnswerDialog.getInstance(getActivity()).setVirtualTokenEnabled(false);
            finish();
        }
    }

    @Override
    public void onFail(int action, int type, BaseResult result) {
        super.onFail(action, type, result);
        // This toast is added only when there is no result at all or the result carries no error
        // code.
        if (action == ACTION_REGIST && (result == null || TextUtils.isEmpty(result.getErrorCode()))) {
            ToastUtils.showToast(getActivity(), getString(R.string.regist_failed));
        }
    }
}
