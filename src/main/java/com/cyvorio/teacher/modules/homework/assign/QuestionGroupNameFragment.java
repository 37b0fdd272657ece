/*
 * Lets the user enter a name of 2 to 16 characters and sends it to one of several server
 * endpoints, chosen by the integer "type" argument. onCreateImpl reads the arguments "groupid",
 * "groupname", "type" and "title", which set the title bar, the prefilled text and the request
 * body. The confirm button trims and checks the text. An unchanged name just closes the screen;
 * any other valid name goes through loadDefaultData to onProcess. onGet hands the parsed
 * QuestionGroup to the listener registered with setCallback, then closes the screen.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.widgets.CleanableEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionGroupNameFragment extends BaseUIFragment<FragmentWidgetAccessor> {
	
	/**
	 * Holds the name input; saveGroupName reads its trimmed text when the confirm button is
	 * pressed.
	 */
	private CleanableEditText nameEditText;
	
	/**
	 * Receives the QuestionGroup built by onProcess; onGet is its only caller in this class.
	 */
	public static interface OnNameSavedListener {
		public void onNameSaved(QuestionGroup group);
	}
	
	/**
	 * Stays null unless setCallback is called; onGet then just closes the screen without reporting
	 * the result.
	 */
	private OnNameSavedListener callback;
	
	private HomeworkRepository homeworkManager;
	
	/**
	 * Sent in the request body under a key that depends on type (topic_id, group_id, share_id,
	 * crontab_id or id); type 6 does not send it.
	 */
	private String groupId;

	/**
	 * The current name: it prefills the input and is compared with the new name, so an unchanged
	 * name closes the screen without a request.
	 */
	private String groupName;
	
	/**
	 * Picks the endpoint in onProcess; only 1, 2, 4, 5, 6 and 7 have cases, and getInt returns 0
	 * when "type" is absent, which matches none of them.
	 */
	private int type;
	
	/**
	 * An optional title bar override; when it is null or empty, onCreateViewImpl uses the default
	 * title.
	 */
	private String title;
	
	@Override
	public void onCreateImpl(Bundle bundle) {
		super.onCreateImpl(bundle);
		setSlideable(true);
		// getArguments() must have been set by whoever creates the fragment, since every read here
		// dereferences it.
		groupId = getArguments().getString("groupid");
		groupName = getArguments().getString("groupname");
		type = getArguments().getInt("type");
		title = getArguments().getString("title");
		homeworkManager = (HomeworkRepository) getActivity().getSystemService("com.knownbox.teacher_makehomework");
	}

	@Override
	public View onCreateViewImpl(Bundle bundle) {
		if (TextUtils.isEmpty(title)) {
			getUIFragmentHelper().getTitleBar().setTitle("修改名称");
		} else {
			getUIFragmentHelper().getTitleBar().setTitle(title);
		}
		return View.inflate(getActivity(), R.layout.layout_question_group_name, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle bundle) {
		super.onViewCreatedImpl(view, bundle);
		nameEditText = (CleanableEditText) view.findViewById(R.id.assign_edit_groupname);
		nameEditText.setHintTextColor(0xffc9c8ce);
		nameEditText.getEditText().setTextColor(getResources().getColor(
				R.color.color_text_main));
		nameEditText.getEditText().setText(groupName);
		nameEditText.setHint("名称(2-16字符)");
		// The 16-character upper bound is enforced while typing; the lower bound of 2 is only
		// checked in saveGroupName.
		nameEditText.setMaxLength(16);
		nameEditText.addTextWatcher(new CleanableEditText.CleanTextWatcher());
		nameEditText.setFocusable(true);
		nameEditText.requestFocus();
		InputMethodManager imm2 = (InputMethodManager) getService("input_method");
		// Opens the keyboard for the focused name field; onPauseImpl hides it again when the
		// screen loses focus.
		imm2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		getUIFragmentHelper().getTitleBar().setRightText("确认", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming means surrounding spaces don't count toward the length; for example, "
				// ab " becomes "ab", which has length 2 and is accepted.
				saveGroupName(nameEditText.getText().toString().trim());
			}
		});
	}
	
	@Override
	public void onPauseImpl() {
		super.onPauseImpl();
		ActivityUtil.hideSoftInput(getActivity());
	}
	
	/**
	 * 保存题组名称
	 */
	private void saveGroupName(String name) {
		// Empty input gets a prompt, lengths 2 to 16 go on, and anything else gets the range
		// toast; for example, "a" (length 1) is rejected.
		if (TextUtils.isEmpty(name)) {
			ToastUtils.postShortToast(getActivity(), "请输入名称");
		} else if (name.length() >= 2 && name.length() <= 16) {
			if (name.equals(groupName)) {
				finish();
			} else {
				ActivityUtil.hideSoftInput(getActivity());
				// The action value 2 is not what selects the request: onProcess switches on the
				// type field and reads only para[0], the new name.
				loadDefaultData(2, new Object[]{name});
			}
		} else {
			ToastUtils.postShortToast(getActivity(), "名称在2-16字符之间");
		}
	}
	
	public void setCallback(OnNameSavedListener callback) {
		this.callback = callback;
	}
	
	@Override
	public BaseResult onProcess(int action, int pageNo, Object... para) {
		// Stays null, and is returned as null, when type matches none of the cases.
		QuestionGroup group = null;
		switch (type) {
		case 1:
			String url = ApiUrls.getCollectTopicGroupUrl(LoginUserHelper.getToken());
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("topic_id", groupId);
				jsonObject.put("topic_name", (String)para[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ApiRequest<QuestionGroup> apiRequest = new ApiRequest<QuestionGroup>();
			// The response is parsed into the fresh QuestionGroup, and groupName is then
			// overwritten with the submitted name, so the listener sees the new name.
			group = apiRequest.post(url, jsonObject.toString(), new QuestionGroup());
			group.groupName = (String)para[0];
			break;
		case 2:
			url = ApiUrls.getEditGroupUrl(LoginUserHelper.getToken());
			jsonObject = new JSONObject();
			try {
				jsonObject.put("name", (String)para[0]);
				jsonObject.put("group_id", groupId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String params = jsonObject.toString();
			if (TextUtils.isEmpty(params)) {
				return null;
			}
			apiRequest = new ApiRequest<QuestionGroup>();
			group = apiRequest.post(url, params, new QuestionGroup());
			// Only this case restores groupId on the result, alongside the new name.
			group.groupId = groupId;
			group.groupName = (String)para[0];
			break;
		case 4:
			url = ApiUrls.getCollectShareQuestionsUrl(LoginUserHelper.getToken());
			jsonObject = new JSONObject();
			try {
				jsonObject.put("share_id", groupId);
				jsonObject.put("share_name", (String)para[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			apiRequest = new ApiRequest<QuestionGroup>();
			group = apiRequest.post(url, jsonObject.toString(), new QuestionGroup());
			// Unlike the other cases, the group name here is left as parsed from the response.
			break;
		case 5:
			url = ApiUrls.getCrontabUpdateInfoUrl(LoginUserHelper.getToken());
			jsonObject = new JSONObject();
			try {
				jsonObject.put("crontab_id", groupId);
				jsonObject.put("homework_title", (String)para[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			apiRequest = new ApiRequest<QuestionGroup>();
			group = apiRequest.post(url, jsonObject.toString(), new QuestionGroup());
			group.groupName = (String)para[0];
			break;
		case 6:
			// Creates a new group from the name alone; no id is sent.
			url = ApiUrls.getCreateGroupUrl(LoginUserHelper.getToken());
			jsonObject = new JSONObject();
			try {
				jsonObject.put("name", (String)para[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			apiRequest = new ApiRequest<QuestionGroup>();
			group = apiRequest.post(url, jsonObject.toString(), new QuestionGroup());
			group.groupName = (String)para[0];
			break;
		case 7:
			url = ApiUrls.getUpdateTitleUrl(LoginUserHelper.getToken());
			jsonObject = new JSONObject();
			try {
				jsonObject.put("id", groupId);
				jsonObject.put("title", (String)para[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			apiRequest = new ApiRequest<QuestionGroup>();
			group = apiRequest.post(url, jsonObject.toString(), new QuestionGroup());
			group.groupName = (String)para[0];
			break;
		}
		return group;
	}
	
	@Override
	public void onGet(int action, int pageNo, BaseResult result) {
		super.onGet(action, pageNo, result);
		if (callback != null) {
			// The listener runs before finish(), so it can update the caller's screen while this
			// one closes.
			callback.onNameSaved((QuestionGroup)result);
		}
		finish();
	}
}
