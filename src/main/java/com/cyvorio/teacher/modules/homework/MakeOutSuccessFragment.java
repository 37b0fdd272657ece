/*
 * Shows the confirmation screen after a teacher assigns homework, built from the due time, the
 * optional later publish time, the chosen classes and the reward amounts passed in as arguments.
 * It also offers sharing the homework, either to teachers at the same school or to WeChat and QQ.
 * A share first posts a request for share content, and the reply then goes to the matching
 * share-service call. The fragment's `dialog` field holds whichever popup is open, the one-time
 * reward notice or the share picker, and each popup dismisses the other before it shows. Leaving
 * the view posts a broadcast that selects main tab 0.
 */
package com.cyvorio.teacher.modules.homework;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService2;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.ShareInfoResult;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.widgets.AccuracListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 布置作业－成功页
 */
public class MakeOutSuccessFragment extends BaseUIFragment<FragmentWidgetAccessor>
implements View.OnClickListener{

										/* 类内部服务id */
	private final int REQUEST_SHARE = 0;
	public final int REQUEST_HELPDOWNLOAD = 1;
	private final int type = 0;
	
	/**
	 * Lists the selected classes, filled once from `selectedClasses` through `ClassListAdapter`.
	 */
	private AccuracListView classList;
	private TextView endTimeText, successDescText;
	private TextView noticeText;
	private TextView downloadButton; //下载帮推按钮
	private View downloadLayout; //下载帮推布局
	private ClassListAdapter classAdapter;
	/**
	 * Holds seconds, not milliseconds; it is scaled by 1000 before formatting.
	 */
	private long deadDate;//提交日期
	/**
	 * Stays -1 when the argument is absent; any positive value marks a delayed publish and turns
	 * off the share menu.
	 */
	private long publishDate;//发布的日期

	private ArrayList<ClassInfoItem> selectedClasses;//当前同步班级
	
	private SimpleDateFormat dateFormat;
	
	/**
	 * Only one popup is tracked at a time, so showing a new one first dismisses the one stored
	 * here.
	 */
	private Dialog dialog;
	/**
	 * Holds the text key of the chosen platform, such as "WX", so `onGet` knows which share call
	 * to make once the content arrives.
	 */
	private String shareChannel;
	private ShareService2 shareHelper;
	private String homeworkId;
	
	/**
	 * Both `gold` and `score` must be non-empty for the reward line and the notice dialog to
	 * appear.
	 */
	private String gold;
	private String score;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		//开启了menu
		setMenuEnabled(true);
		deadDate = getArguments().getLong("deaddate");
		// Defaults to -1 so that a missing argument fails the `publishDate > 0` checks below.
		publishDate = getArguments().getLong("publishdate", -1);
		selectedClasses = getArguments().getParcelableArrayList(
				"selectedclasses");
		
		homeworkId = getArguments().getString("homeworkId");

		gold = getArguments().getString("gold");
		score = getArguments().getString("score");
		// Looks up the share service by a custom name and casts it; the sharing code in `onGet`
		// relies on this lookup succeeding.
		shareHelper = (ShareService2) getActivity().getSystemService("service_share");
	}
	
	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		getUIFragmentHelper().getTitleBarView().setTitle("发布成功");
		return View.inflate(getActivity(),
				R.layout.layout_makeout_success, null);
	}
	
	@Override
	public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
		super.onViewCreatedImpl(contentView, savedInstanceState);
		classList =  (AccuracListView)contentView.findViewById(R.id.maked_out_class_list);
		endTimeText =   (TextView)contentView.findViewById(R.id.time_homework_submmit_end);
		noticeText =   (TextView) contentView.findViewById(R.id.success_notice);//显示延时作业的文案
		successDescText = (TextView) contentView.findViewById(R.id.success_desc);//显示学生完成作业后，可能获得的奖励
		
		if(!TextUtils.isEmpty(gold) && !TextUtils.isEmpty(score)){
			successDescText.setVisibility(View.VISIBLE);
			successDescText.setText("学生完成本次作业\n最多可获得" + gold + "金币、" + score + "积分");

			// The flag is written only after the dialog has shown, so a view destroyed within the
			// 500 ms delay shows the notice again next time.
			if(!PreferenceUtils.getBoolean("makeout_homework_success_dialog", false)) {
				HandlerUtils.postDelayed(new Runnable() {
					@Override
					public void run() {
						showNoticeDialog();
						PreferenceUtils.putBoolean("makeout_homework_success_dialog", true);
					}
				}, 500);
			}
        } else {
			successDescText.setVisibility(View.GONE);
        }

		dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
		// Scales seconds to milliseconds, so a value of 1,000,000 becomes `new Date(1000000000L)`.
		endTimeText.setText(dateFormat.format(new Date(deadDate *1000L)));

		// Without a later publish time the notice text keeps whatever the layout provides.
		if (publishDate > 0) {
			noticeText.setText("作业将于" + dateFormat.format(
					new Date(publishDate * 1000L)) + "发布");
		}

		classAdapter = new ClassListAdapter(getActivity());
		classAdapter.setItems(selectedClasses);
		classList.setAdapter(classAdapter);

		//显示帮推下载布局
		downloadLayout = contentView.findViewById(R.id.download_student_layout);
		// The banner stays hidden for good once either its close button or its download button has
		// set this flag.
		if (PreferenceUtils.getBoolean("prefs_download_tip", false))
			downloadLayout.setVisibility(View.GONE);
		else
			downloadLayout.setVisibility(View.VISIBLE);
		downloadButton = (TextView) contentView.findViewById(R.id.download_student);
		downloadButton.setOnClickListener(this);
		contentView.findViewById(R.id.success_confirm).setOnClickListener(this);
		contentView.findViewById(R.id.download_student_close).setOnClickListener(this);
	}

	/**
	 * Shows the reward explanation with a single button, which dismisses the dialog through the
	 * field because the listener's own parameter has the same name.
	 */
	private void showNoticeDialog() {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		dialog = DialogHelper2.createMessageDialog(getActivity(), R.drawable.icon_dialog_message,
				"一切为了学生", "为了更好地激励学生，\n学生持续完成您布置的作业将获得\n金币和积分奖励。",
				"", "我知道了", new DialogHelper2.DialogButtonListener() {
					@Override
					public void onButtonClick(Dialog dialog, int which) {
						MakeOutSuccessFragment.this.dialog.dismiss();
					}
				});
		dialog.show();
	}

	@Override
	public List<ShareMenuItem> getMenuItems() {
		// Returns no items for a delayed homework, so the share icon appears only when the
		// homework is published at once.
		if (publishDate > 0) {
			return null;
		}
		List<ShareMenuItem> items = new ArrayList<ShareMenuItem>();
		items.add(new ShareMenuItem(0, R.drawable.icon_share_homework, ""));
		return items;
	}
	
	@Override
	public void onMenuItemClick(ShareMenuItem item) {
		super.onMenuItemClick(item);
		EventLogger.logEvent("b_share_in_homework_overview", null);
		showShareDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.success_confirm:
				onSuccessConfirm();
				break;
			case R.id.download_student_close:
				downloadLayout.setVisibility(View.GONE);
				PreferenceUtils.putBoolean("prefs_download_tip",true);
				break;
            case R.id.download_student:
                openDownloadSite();
                // Tapping download also hides the banner on later visits, but it stays visible on
                // this screen until then.
                PreferenceUtils.putBoolean("prefs_download_tip", true);
                break;
			default:
				break;
		}
	}

	/**
	 * The homework is out: the publishing pages close down to the main screen, and this screen's
	 * teardown returns it to the workbench tab.
	 */
	private void onSuccessConfirm() {
		popAll();
	}

	/**
	 * 打开帮推作业下载页面
	 */
	private void openDownloadSite() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://app.example/download/"));
		startActivity(intent);
		// Sends a second-stage request with no extra arguments; `onProcess` answers it with a GET
		// and ignores `objects`.
		loadData(REQUEST_HELPDOWNLOAD, 2);
    }

	private void showShareDialog() {
		final List<ShareMenuItem> shareItems = new ArrayList<ShareMenuItem>();
		shareItems.add(new ShareMenuItem(
				0, R.drawable.icon_share_txls,
				"同校老师", "Teacher"));
		shareItems.add(new ShareMenuItem(
				1, R.drawable.icon_share_weichat,
				"微信好友", "WX"));
		shareItems.add(new ShareMenuItem(
				2, R.drawable.icon_share_pyq,
				"朋友圈", "WXPYQ"));
		shareItems.add(new ShareMenuItem(
				3, R.drawable.icon_share_qq,
				"QQ好友", "QQ"));
		shareItems.add(new ShareMenuItem(
				4, R.drawable.icon_share_qqzone,
				"QQ空间", "QQZone"));

		// Replaces any open popup, such as the reward notice, with the share picker.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While the virtual token is on, nothing is shared: the picker closes and a tip
				// broadcast goes out instead.
				if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
					dialog.dismiss();
					BroadcastSender.sendVirtualTip();
					return;
				}

				ShareMenuItem shareItem = shareItems.get(position);
				// Position 0 is the same-school teacher entry, which opens a page in the app
				// instead of requesting share content.
				if (position == 0){
					EventLogger.logEvent("b_share_overview_teacher", null);
					openTeacherShare();
				} else {
					// Passes the key as the stored channel and the numeric id as the server
					// argument: tapping position 1 stores "WX" and sends "1".
					requestShare(shareItem.key, String.valueOf(shareItem.id));
					switch (shareItem.id) {
                        case 1:
                            EventLogger.logEvent("b_share_makeout_homework_wx", null);
                            break;
                        case 2:
                            EventLogger.logEvent("b_share_makeout_homework_wx_circle", null);
                            break;
                        case 3:
                            EventLogger.logEvent("b_share_makeout_homework_qq", null);
                            break;
                        case 4:
                            EventLogger.logEvent("b_share_makeout_homework_qq_zone", null);
                            break;
                        default:
                            break;
					}
				}
				// `dialog` still refers to the share picker here, because it was assigned just
				// before being shown.
				dialog.dismiss();
			}
		};
		dialog = DialogHelper2.createShareDialog(getActivity(),
				shareItems, "", itemClickListener);
		dialog.show();
	}

	/**
	 * 老师人脉关系网
	 */
	private void openTeacherShare(){
		Bundle bundle = new Bundle();
		bundle.putString("homework_id", homeworkId);
		navigateTo((BaseSubFragment) HomeworkShareTeacherFragment.newFragment(getActivity(),
				HomeworkShareTeacherFragment.class, bundle));
	}

	/**
	 * Stores the platform key for `onGet`, then starts the share request with `channel` as its
	 * only argument, read back as `objects[0]`.
	 */
	private void requestShare(String id,String channel) {
		shareChannel = id;
		loadData(REQUEST_SHARE, 2, channel);
	}

	@Override
	public void onPreAction(int requestId, int stage) {
		// Only the share request gets the base class's pre-action handling; the download-count
		// request runs without it.
		if(requestId == REQUEST_SHARE) {
			super.onPreAction(requestId, stage);
		}
	}

	@Override
	public BaseResult onProcess(int id, int stage, Object... objects) {
		if(id == REQUEST_SHARE) {
			String url = ApiUrls.getShareContentUrl(LoginUserHelper.getToken());
			JSONObject params = new JSONObject();
			// `objects[0]` is the numeric channel string from `requestShare`, such as "3" for QQ
			// friends.
			String channel = (String) objects[0];
			try {
				// A `JSONException` is only printed, so the request is still posted with whatever
				// fields were set.
				params.put("share_item_type", 11);
				params.put("share_item_id", homeworkId);
				params.put("share_channel_type", channel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String entity = params.toString();
			return new ApiRequest<ShareInfoResult>().post(url, entity, new ShareInfoResult());
		} else if (id == REQUEST_HELPDOWNLOAD) {
            String url = ApiUrls.getCopyStudentAccountUrl(LoginUserHelper.getToken());
			// Sends a plain GET that carries only the login token; `onGet` does nothing with its
			// result.
			return new ApiRequest<BaseResult>().get(url, new BaseResult());
        }
		// Returns null for any request id other than the two above.
		return null;
	}

	@Override
	public void onGet(int requestId, int stage, BaseResult webResult) {
		super.onGet(requestId, stage, webResult);
		if(requestId == REQUEST_SHARE) {
			// Nothing is shared if the result is unavailable; unlike `onPreAction`, the base class
			// still sees every result.
			if(webResult.isAvailable()) {
				ShareContent shareInfo = ((ShareInfoResult) webResult).shareInfo;
				if (!TextUtils.isEmpty(shareChannel)) {
					// Fills in a default image when the server returns no image URL, before the
					// content is handed to a share call.
					if (TextUtils.isEmpty(shareInfo.imageUrl))
						shareInfo.imageUrl = "http://cdn.example/new_teacher.png";
					// Routes on the key saved in `shareChannel`; "Teacher" never reaches this
					// point because position 0 skips the request.
					if ("QQ".equals(shareChannel)) {
						shareHelper.shareToQQ(getActivity(), shareInfo, null);
					} else if ("QQZone"
							.equals(shareChannel)) {
						shareHelper.shareToQZone(getActivity(), shareInfo, null);
					} else if ("WX".equals(shareChannel)) {
						shareHelper.shareToWX(getActivity(), shareInfo, null);
					} else if ("WXPYQ"
							.equals(shareChannel)) {
						shareHelper.shareToWXCircle(getActivity(), shareInfo, null);
					}
				}
			}
        }
	}

	@Override
	public void onFail(int requestId, int stage, BaseResult webResult) {
		// Failures of the download-count request bypass the base handling and are dropped
		// silently.
		if(requestId == REQUEST_SHARE) {
			super.onFail(requestId, stage, webResult);
		}
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		// Posted to the handler instead of run inline, so the tab broadcast runs after this
		// teardown call has returned.
		HandlerUtils.post(new Runnable() {
			@Override
			public void run() {
				BroadcastSender.sendMainTab(0, "");
			}
		});
	}

	private class ClassListAdapter extends ArrayListAdapter<ClassInfoItem> {

		public ClassListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the view-holder pattern: child views are looked up once per inflated row and
			// reused through the tag.
			ClassItemViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.layout_class_item, null);
				holder = new ClassItemViewHolder();
				holder.gradeText = (TextView) convertView.findViewById(R.id.confirm_makequestion_grade);
				holder.classText = (TextView) convertView.findViewById(R.id.confirm_makequestion_class);
				holder.dividerLine = convertView.findViewById(R.id.item_divider_line);
				convertView.setTag(holder);
			} else {
				holder = (ClassItemViewHolder) convertView.getTag();
			}
			
			// The first row never shows its divider; every later row does, and this is reset on
			// each bind because rows are recycled.
			if (position == 0) {
				holder.dividerLine.setVisibility(View.GONE);
			} else {
				holder.dividerLine.setVisibility(View.VISIBLE);
			}
			
			ClassInfoItem item = getItem(position);
			int tempGradeId = item.gradeId;
			holder.gradeText.setText(QuestionTypes.getGradeName(tempGradeId));
			holder.classText.setText(item.className);
			// Sets the selected state on every bind, so recycled rows keep it as well.
			holder.gradeText.setSelected(true);
			return convertView;
		}

		private class ClassItemViewHolder {
			public TextView gradeText;
			public TextView classText;
			public View dividerLine;
		}
	}

}
