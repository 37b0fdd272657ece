/*
 * Collects account and password, checks them locally and runs the login through the base
 * fragment's `loadData` action pipeline. `onPreAction` shows the loading view, `onProcess` calls
 * `LoginService.login` with the two params, and `onGet` or `onFail` handles the result. On success
 * it turns off the VirtualAnswerDialog virtual token and closes the page. A separate button opens
 * RegistFragment with the typed account in its arguments.
 */
package com.cyvorio.teacher.modules.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.login.regist.RegistFragment;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.BaseResult;

/**
 * 登录。The login service tells its listeners (MainActivity goes on to the main page or the
 * subject choice); this page then closes.
 */
public class LoginFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    /**
     * Action id that routes the pipeline callbacks below; any other id is passed on to the base
     * class.
     */
    private static final int ACTION_LOGIN = 1;

    private EditText accountEdit;
    private EditText passwordEdit;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.login_submit) {
                submit();
            } else if (v.getId() == R.id.login_regist) {
                Bundle args = new Bundle();
                // The trimmed account goes to RegistFragment under the "account" key.
                args.putString("account", accountEdit.getText().toString().trim());
                navigateTo(newFragment(getActivity(), RegistFragment.class, args));
            }
        }
    };

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_login, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (getTitleBar() != null) {
            getTitleBar().setTitle(getString(R.string.login_title));
        }
        accountEdit = (EditText) view.findViewById(R.id.login_account);
        passwordEdit = (EditText) view.findViewById(R.id.login_password);
        view.findViewById(R.id.login_submit).setOnClickListener(clickListener);
        view.findViewById(R.id.login_regist).setOnClickListener(clickListener);
    }

    private void submit() {
        String account = accountEdit.getText().toString().trim();
        // The password is not trimmed, so "  " passes the empty check and is sent as typed.
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(getActivity(), getString(R.string.login_account_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(getActivity(), getString(R.string.login_password_empty));
            return;
        }
        // `account` and `password` arrive in `onProcess` as `params[0]` and `params[1]`.
        loadData(ACTION_LOGIN, 2, account, password);
    }

    @Override
    public void onPreAction(int action, int type) {
        super.onPreAction(action, type);
        if (action == ACTION_LOGIN && getLoadingView() != null) {
            getLoadingView().showLoading(getString(R.string.login_loading));
        }
    }

    @Override
    public BaseResult onProcess(int action, int type, Object... params) {
        if (action == ACTION_LOGIN) {
            LoginService loginService = (LoginService) getService(LoginService.SERVICE_NAME);
            // The result of `login` is handed back to the pipeline, which then calls `onGet` or
            // `onFail`.
            return loginService.login((String) params[0], (String) params[1]);
        }
        return super.onProcess(action, type, params);
    }

    @Override
    public void onGet(int action, int type, BaseResult result) {
        super.onGet(action, type, result);
        if (action == ACTION_LOGIN) {
            // Turns off the virtual token, so SplashFragment's in-use check then depends on the
            // login state alone.
            VirtualAnswerDialog.getInstance(getActivity()).setVirtualTokenEnabled(false);
            finish();
        }
    }

    @Override
    public void onFail(int action, int type, BaseResult result) {
        super.onFail(action, type, result);
        // The generic `login_failed` toast appears only for a null result or one without an error
        // code; a result that carries a code gets none here.
        if (action == ACTION_LOGIN && (result == null || TextUtils.isEmpty(result.getErrorCode()))) {
            ToastUtils.showToast(getActivity(), getString(R.string.login_failed));
        }
    }
}
