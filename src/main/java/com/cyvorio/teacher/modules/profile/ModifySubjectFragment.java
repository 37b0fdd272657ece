/*
 * Asks the user to re-enter their password and, once the server accepts it, opens the subject
 * picker. The title-bar "确认" action trims the input and rejects it if empty. Otherwise it starts a
 * background request through loadDefaultData. onProcess wraps the password in a JSON body and
 * POSTs it with the login token. Success lands in onGet, which opens MainSelectSubjectFragment;
 * failure lands in onFail, which clears the field. The soft keyboard is opened when the view is
 * built and hidden on success and on destroy.
 */
package com.cyvorio.teacher.modules.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.widgets.CleanableEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifySubjectFragment extends BaseUIFragment<FragmentWidgetAccessor> {

	/**
	 * Shared by onViewCreatedImpl (setup), the title-bar click handler (read) and onFail
	 * (cleared).
	 */
	CleanableEditText passwordInput;
	 @Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		getUIFragmentHelper().getTitleBarView().setTitle("输入账号密码");
		return View.inflate(getActivity(), R.layout.layout_modify_subject, null);
	}
	 
	 @Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		passwordInput = (CleanableEditText) view.findViewById(R.id.et_verification_code);
		passwordInput.getEditText().setTextColor(getResources().getColor(R.color.color_black_1));
		// Combining the text class with the password variation masks the typed characters.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setHintTextColor(0xffc9c8ce);
		passwordInput.setHint("6-20位字母数字组合");
		// The cap of 20 matches the upper end of the range in the hint.
		passwordInput.setMaxLength(20);
		passwordInput.setFocusable(true);
		passwordInput.requestFocus();
		
		// The field was just given focus, so toggling here opens the keyboard for it; it is closed
		// again in onGet and onDestroyImpl.
		InputMethodManager inputMgr = (InputMethodManager) getService(Context.INPUT_METHOD_SERVICE);
		inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		getUIFragmentHelper().getTitleBarView().setRightText("确认", new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				// Trimming means whitespace-only input reaches submitPassword as "" and is
				// rejected as empty.
				submitPassword(passwordInput.getEditText().getText().toString().trim());
			}});
	}
	 

	private void submitPassword(String password) {
		if (TextUtils.isEmpty(password)) {
			ToastUtils.postShortToast(getActivity(), "请输入密码");
			return;
		}
		// The password becomes params[0], which onProcess reads; the action id is the only thing
		// tying this call to that handler.
		loadDefaultData(REQUEST_MODIFYPASSWORD, password);
	}
	
	@Override
	public com.solsabex.framework.network.BaseResult onProcess(int action, int type, Object... params) {
		// The token travels in the URL and the password only in the JSON body built below.
		String url = ApiUrls.getVerifyPasswordUrl(LoginUserHelper.getToken());
		JSONObject json = new JSONObject();
		try {
			json.put("password", (String) params[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String body = json.toString();
		if (TextUtils.isEmpty(body)) {
			return null;
		}
		// The parsed BaseResult is returned to the framework, which then calls onGet or onFail
		// below.
		return new com.solsabex.framework.network.ApiRequest<com.solsabex.framework.network.BaseResult>().post(url, body, new com.solsabex.framework.network.BaseResult());
	}
	
	@Override
	public void onGet(int action, int type, com.solsabex.framework.network.BaseResult result) {
		super.onGet(action, type, result);
		
		ToastUtils.postShortToast(getActivity(), "验证密码成功");
		// No arguments Bundle is passed; the picker reports back only through the
		// SubjectSelectedCallback holding this fragment.
		MainSelectSubjectFragment subjectFragment = (MainSelectSubjectFragment) Fragment.instantiate(getActivity(), MainSelectSubjectFragment.class.getName(), null);
		subjectFragment.setSubjectSelectListener(new SubjectSelectedCallback(this));
		navigateTo(subjectFragment);
		// The keyboard opened in onViewCreatedImpl is closed after navigating away.
		ActivityUtil.hideSoftInput(getActivity());
	}
	 


	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		// Slide-to-close is enabled before the base onCreateImpl runs.
		setSlideable(true);
		super.onCreateImpl(savedInstanceState);
	}

	/**
	 * Action id passed to loadDefaultData by submitPassword.
	 */
	static public final int REQUEST_MODIFYPASSWORD = 2;
	
	@Override
	public void onFail(int action, int type, com.solsabex.framework.network.BaseResult result) {
		super.onFail(action, type, result);
		// A rejected password is wiped so the user types it afresh rather than editing it.
		passwordInput.setText("");
		
	}

	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		ActivityUtil.hideSoftInput(getActivity());
	}
	
}
