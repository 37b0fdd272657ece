/*
 * Displays one student's profile from the fragment arguments: name, school, avatar and gender
 * icon. It also loads a knowledge-graph web page for that student into an embedded web view, and
 * offers a chat button and a title-bar action that removes the student from the class. Arguments
 * are read in onCreateImpl before onViewCreatedImpl fills the views from them. Removal runs in a
 * fixed order: a confirm dialog, then KickStudentTask posting the student and class ids, then on
 * success the registered OnKickListener is called and the fragment closes.
 */
package com.cyvorio.teacher.modules.students;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.StudentInfos;
import com.cyvorio.teacher.base.database.bean.Message2;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.base.BaseWebViewFragment;
import com.cyvorio.teacher.modules.message.EMChatFragment;
import com.cyvorio.teacher.modules.webactivity.BaseWebView;
import com.cyvorio.teacher.widgets.DefaultImageOptions;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentInfoFragment extends BaseWebViewFragment{

	private BaseWebView webView;
	
	private String classId;
	private String grade;
	private StudentInfos.Student studentItem;
	
	private OnKickListener kickListener;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(false);
		// studentItem must be present in the arguments, because fillInfo and both listeners
		// dereference it with no null check.
		studentItem = (StudentInfos.Student) getArguments().getSerializable("studentItem");
		classId = getArguments().getString("classId");
		grade = getArguments().getString("grade");

	}
	
	@Override
	public View onCreateViewImpl(Bundle bundle) {
		View view = View.inflate(getActivity(), R.layout.layout_student_infos, null);
		getUIFragmentHelper().getTitleBarView().setTitle(getArguments().getString("className"));
		return view;
	}
	
	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);	
		getUIFragmentHelper().getTitleBarView().setRightText("管理", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the virtual token enabled, the tap only broadcasts a tip, and the kick
				// dialog is never offered.
				if(VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()){
					BroadcastSender.sendVirtualTip();
				}else{
					showKickDialog();
				}
			}
		});
		fillInfo(view);
	}
	
	private void fillInfo(View view){
		((TextView)view.findViewById(R.id.student_name)).setText(studentItem.studentName);
		// A null or empty school falls back to the logged-in user's school name.
		if(TextUtils.isEmpty(studentItem.school)){
			((TextView)view.findViewById(R.id.student_school)).setText(LoginUserHelper.getLoginUser().schoolName);		
		}else{
			((TextView)view.findViewById(R.id.student_school)).setText(studentItem.school);		
		}
		ImageLoader.getInstance().displayImage(studentItem.icon, (ImageView)view.findViewById(R.id.student_icon),R.drawable.default_img, new DefaultImageOptions());
		int sexIconId;
		// Only the value "2" selects the man icon, and any other value, null included, gets the
		// woman icon; calling equals on the literal keeps a null gender from throwing.
		if("2".equals(studentItem.gender)){
			sexIconId = R.drawable.profile_icon_man;
		}else{
			sexIconId = R.drawable.profile_icon_woman;
		}
		((ImageView)view.findViewById(R.id.student_sex)).setImageResource(sexIconId);

		view.findViewById(R.id.student_talk).setOnClickListener(talkListener);
		webView = (BaseWebView)view.findViewById(R.id.student_info_webview);
		initWebView(webView);
		// classId and grade come straight from the arguments, so a missing argument is passed into
		// the URL as null.
		String url = ApiUrls.getKnowledgeGraphStudentUrl(classId, studentItem.studentId, grade, LoginUserHelper.getToken());
		webView.loadUrl(url);
	}
	
	/**
	 * Builds a Message2 whose title, body and sender carry the student's chat user id, name and
	 * icon, with messageType 2. It passes the message under "chatItem" to a new EMChatFragment,
	 * navigates there, then logs the chat event.
	 */
	View.OnClickListener talkListener =  new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			Message2 message = new Message2();
			message.title = studentItem.chatUserId;
			message.messageType = 2;
			message.body = studentItem.studentName;
			message.sender = studentItem.icon;
			Bundle bundle = new Bundle();
			bundle.putSerializable("chatItem", message);
			EMChatFragment fragment = (EMChatFragment) Fragment.instantiate(getActivity(), EMChatFragment.class.getName(),bundle);
			navigateTo(fragment);
			EventLogger.logEvent("b_student_chat", null);
		}
	};
	
	/**
	 * Called only after the server confirms the removal, with the student that was removed.
	 */
	public static interface OnKickListener{
		void onKicked(StudentInfos.Student student);
	}
	
	public void setKickListener(OnKickListener listener){
		kickListener = listener;
	}
	
	/**
	 * The current dialog is kept so that a repeat tap dismisses one still showing before a new one
	 * is built.
	 */
	private Dialog dialog;
	private void showKickDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		dialog = DialogHelper2.createConfirmDialog(getActivity(), "确认踢出学生", "确定","取消", "确定踢出该学生吗？",new DialogHelper2.DialogButtonListener() {
			@Override
			public void onButtonClick(Dialog dialog, int index) {
				// Index 0 starts the removal, and any other index only closes the dialog.
				if(index == 0){
					new KickStudentTask().execute(true);
				}
				// The parameter named dialog shadows the field, so the outer reference is used
				// here.
				StudentInfoFragment.this.dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * The loading dialog appears on the UI thread, the POST runs in the background, and the result
	 * is handled back on the UI thread.
	 */
	private class KickStudentTask extends AsyncTask<Boolean, Void, BaseResult> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getLoadingView().showLoadingDialog();
		}

		@Override
		protected BaseResult doInBackground(Boolean... params) {
			ApiRequest<BaseResult> request = new ApiRequest<BaseResult>();
			String url = ApiUrls.getRemoveClassStudentUrl(LoginUserHelper.getToken());
			JSONObject object = new JSONObject();
			try {
				object.put("student_id", studentItem.studentId);
				object.put("class_id", classId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String jsonStr = object.toString();
			
			if(TextUtils.isEmpty(jsonStr)){
				return null;
			}

			// Posts the body {"student_id","class_id"} to the removal URL, which carries the login
			// token.
			return request.post(url, jsonStr, new BaseResult());
			
		}

		@Override
		protected void onPostExecute(BaseResult result){	
			super.onPostExecute(result);
			hideLoading();
			// A null result or one that is not available counts as a failure: a failure toast is
			// shown and the fragment stays open.
			if(result != null && result.isAvailable()){
				ToastUtils.postShortToast(BaseApp.getAppContext(), "踢出学生成功");
				if(kickListener != null){
					kickListener.onKicked(studentItem);
				}
				// The listener is called before finish(), while studentItem is still at hand.
				finish();
			}else{
				ToastUtils.postShortToast(BaseApp.getAppContext(), "踢出学生失败");
			}
		}
	}
}
