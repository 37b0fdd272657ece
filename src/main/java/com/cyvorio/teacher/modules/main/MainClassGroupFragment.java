/*
 * Shows the teacher's class groups in a pull-to-refresh list and handles class transfers and
 * pushed class-task events. Request id 2 loads the class list and id 4 posts a transfer decision.
 * Both go through the base fragment's loadData, onPreAction, onProcess and
 * onGet/onFail/onRequestFinished cycle, and a successful transfer reloads the list. Separately,
 * the fragment asks a MessagePushService for a class task at most once a minute. It then opens the
 * task page, up to a per-event cap, and shows an optional banner web view. PreferenceUtils keys
 * hold the poll timestamp, the current event id, its show count and a per-session "already opened"
 * flag.
 */
package com.cyvorio.teacher.modules.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.network.ApiRequest;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.ClassListInfo;
import com.cyvorio.teacher.base.bean.ClassTaskEvent;
import com.cyvorio.teacher.base.bean.ClassTaskInfo;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.database.tables.ClassDataCache;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.homework.push.MessagePushService;
import com.cyvorio.teacher.modules.homework.push.OnClassTaskListener;
import com.cyvorio.teacher.modules.profile.AddGradeClassFragment;
import com.cyvorio.teacher.modules.profile.OnClassAddedListener;
import com.cyvorio.teacher.modules.profile.classes.ClassTransferProcessFragment;
import com.cyvorio.teacher.modules.students.GroupStudentListFragment;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.utils.StudentListCache;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.webactivity.BaseWebView;
import com.cyvorio.teacher.modules.webactivity.NewTaskActivityFragment;
import com.cyvorio.teacher.modules.webactivity.OnWebViewListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页 班级页面
 */
public class MainClassGroupFragment extends BaseUIFragment<FragmentWidgetAccessor> {
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private View emptyView;
	/**
	 * Created lazily by showClassList on the first non-empty result and reused for every later
	 * list.
	 */
	ClassListAdapter classAdapter;
	
	View				guideView;
	/**
	 * Banner area for the class task; hidden until updateTaskBanner finds a bannerUrl.
	 */
	BaseWebView			taskWebView;
	Dialog transferDialog;
	/**
	 * Obtained in onCreateImpl; every task request and banner read in this fragment goes through
	 * it.
	 */
	MessagePushService messagePushService;

	private View taskEntryView;

	OnWebViewListener webViewListener = new TaskWebViewListener(this);
	
	private View.OnClickListener taskEntryClickListener = new TaskEntryClickListener(this);

	@Override
	public List getMenuItems() {
		// A single entry with id 0; onMenuItemClick opens the add-class page without checking
		// which item was tapped.
		List<ShareMenuItem> list = new ArrayList<ShareMenuItem>();
		list.add(new ShareMenuItem(0, com.cyvorio.teacher.R.drawable.icon_class_nology, ""));
		return list;
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {		
		return View.inflate(getActivity(), com.cyvorio.teacher.R.layout.fragment_main_class_group, null);
	}

	@Override
	public void onMenuItemClick(ShareMenuItem page) {
		super.onMenuItemClick(page);
		showAddClassPage();
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		// Becoming visible only polls if the last task request is older than the 60-second window.
		if (visible) {
			refreshClassTaskIfStale();
		}
	}
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setTitleBarVisible(true);
		// The service is looked up by a custom name, not a platform constant. The task listener
		// added here is removed in onDestroyImpl.
		messagePushService = (MessagePushService) getActivity().getSystemService(
				"com.cyvorio.teacher_messagepushservice");
		messagePushService.getTaskObservable().addListener(taskListener);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		getTitleBar().setTitle("班群");
		refreshLayout = (SwipeRefreshLayout) view.findViewById(com.cyvorio.teacher.R.id.sub_main_class_swipe_container);
		refreshLayout.setOnRefreshListener(refreshListener);
		refreshLayout.setColorSchemeColors(getResources().getColor(com.cyvorio.teacher.R.color.window_blue));
		listView = (ListView) view.findViewById(com.cyvorio.teacher.R.id.sub_main_class_list);
		// Item clicks end in openClassDetail, which chooses the page by the class status.
		listView.setOnItemClickListener(new ClassItemClickListener(this));
		emptyView = view.findViewById(com.cyvorio.teacher.R.id.sub_main_class_empty_view);
		guideView = view.findViewById(com.cyvorio.teacher.R.id.main_class_guide_layout);
		taskWebView = (BaseWebView) view.findViewById(com.cyvorio.teacher.R.id.class_task_webview);
		taskWebView.setFragment(this);
		taskWebView.setVisibility(View.GONE);
		taskWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		taskWebView.setOnWebViewListener(webViewListener);

		taskEntryView = view.findViewById(R.id.task_entry);
		taskEntryView.setOnClickListener(taskEntryClickListener);

		// Starts the class-list request (id 2); getCacheRequest supplies a DataRequest for the
		// same list URL for this id.
		loadData(2, 2);

		IntentFilter filter = new IntentFilter("com.cyvorio.teacher_classgroupchange");
		// Lets other pages signal class changes; unregistered in onDestroyImpl.
		ReceiverUtil.registerReceiver(classChangeReceiver, filter);
		
		//每次进入时，先把告示拿到的域清掉
		PreferenceUtils.putBoolean("prefs_class_task_tips", false);

		//同理：如果离上次时间冲电时远，则拿新的告示
		PreferenceUtils.putLong("prefs_get_class_task", 0L);
		// The timestamp was just set to 0, so the elapsed time exceeds 60000 ms and the task is
		// requested now, unless the student cache is busy or the activity is finishing.
		refreshClassTaskIfStale();
	}

	private void onBannerRefreshed() {
	}

	/**
	 * Like refreshClassTaskIfStale but with no interval check. It still stamps the time so the
	 * next stale check waits a full minute.
	 */
	final void requestClassTaskIfIdle() {
		if (! StudentListCache.getInstance(getActivity()).isBusy() && 
				getActivity() != null && !getActivity().isFinishing()) {
			messagePushService.requestClassTask(getActivity());
			PreferenceUtils.putLong("prefs_get_class_task", System.currentTimeMillis());
		}
	}

	void openTaskPage(ClassTaskInfo taskInfo) {
		Bundle bundle = new Bundle();
		NewTaskActivityFragment fragment = null;
		bundle.putString("url", taskInfo.taskEvent.taskUrl);
		
		fragment = (NewTaskActivityFragment) NewTaskActivityFragment.newFragment(getActivity(), NewTaskActivityFragment.class, bundle, AnimType.ANIM_NONE);
		fragment.setOnTaskListener(new TaskPageListener(this));

		navigateTo(fragment);

		// Marks the task as opened for this view session, which stops updateTaskBanner from
		// opening it again until onViewCreatedImpl clears the flag.
		PreferenceUtils.putBoolean("prefs_class_task_tips", true);
	}

	void openClassDetail(ClassInfoItem theClass) {

		Bundle args = new Bundle();
		args.putParcelable("class", theClass);
		// Status 1 opens the transfer-process page with the other teacher's info, status 0 opens
		// the student list, and status 2 (pending for this teacher) asks via a dialog. Any other
		// status does nothing.
		if(theClass.status == 1) {
			args.putSerializable("teacherInfo", theClass.teacherInfo);
			ClassTransferProcessFragment fragment = (ClassTransferProcessFragment) Fragment.instantiate(getActivity(), ClassTransferProcessFragment.class.getName(), args);
			fragment.setOnTransferListener(new ClassTransferListener(this));
			navigateTo(fragment);
		} else if(theClass.status == 0) {
			GroupStudentListFragment fragment = (GroupStudentListFragment) Fragment.instantiate(getActivity(),
					GroupStudentListFragment.class.getName(), args);
			navigateTo(fragment);
		} else if(theClass.status == 2) {
			showTransferDialog(theClass);
		}

	}

	void requestTransferClass(ClassInfoItem theClass, String status) {
		// The four params are read in this order by onProcess id 4 as to_teacher_id, class_id,
		// status and is_my_class. Action 1 is passed rather than the initial load's 2.
		loadData(4, 1, theClass.teacherInfo.teacherId, theClass.classId, status, "0");
	}

	@Override
	public DataRequest getCacheRequest(int id, int action, Object... params) {
		if (id == 2) {
			return new DataRequest(ApiUrls.getClassListUrl(LoginUserHelper
					.getToken()), new ClassListInfo());
		}
		return super.getCacheRequest(id, action, params);
	}

	@Override
	public BaseResult onProcess(int id, int action, Object... params) {
		super.onProcess(id, action, params);
		
		if (id == 2) {
			String url = ApiUrls.getClassListUrl(LoginUserHelper.getToken());
			// Fetched with -1L as the third argument. Only an available result is returned; a null
			// or unavailable one falls through to the final null.
			ClassListInfo result = (ClassListInfo) new ApiRequest().get(url, new ClassListInfo(), -1L);
			if (result != null) {
				if(result.isAvailable()) {
					return result;
				}
			}
		} else if(id == 4) {

			String url = ApiUrls.getTransferClassUrl(LoginUserHelper.getToken());
			JSONObject jsonObject = new JSONObject();
			try {
				// If put throws, the exception is only printed and the body is still sent with
				// whatever fields were already added.
				jsonObject.put("to_teacher_id", (String)params[0]);
				jsonObject.put("class_id", (String)params[1]);
				jsonObject.put("status", (String)params[2]);
				jsonObject.put("is_my_class", (String)params[3]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String body = jsonObject.toString();
			if(!TextUtils.isEmpty(body)) {

				BaseResult result = new ApiRequest().post(url, body, new BaseResult());
				if (result != null) {
					if (result.isAvailable()) {
						return result;
					}
				}
			}

		}
		return null;
	}

	@Override
	public void onPreAction(int id, int action) {
		if(id == 2) {
			// During a pull-to-refresh the swipe spinner already shows progress, so the full
			// loading view is shown only for other loads.
			if (!refreshLayout.isRefreshing()) {
				getUIFragmentHelper().getLoadingStateView().showLoading();
			}
		} else if(id == 4) {
			getUIFragmentHelper().getLoadingStateView().showLoadingDialog();
		}
	}

	@Override
	public void onRequestFinished(int id, int action, BaseResult result) {
		super.onRequestFinished(id, action, result);
		if (id == 2) {
			// The list is shown on finish as well as on success. Only a success also writes the
			// classes to ClassDataCache and checks the guide.
			refreshLayout.setRefreshing(false);
			if (result.isAvailable()) {
				ClassListInfo classListInfo = (ClassListInfo) result;
				showClassList(classListInfo.classList);
			}
		}
	}
	

	@Override
	public void onGet(int id, int action, BaseResult result) {
		super.onGet(id, action, result);
		if (id == 2) {
			refreshLayout.setRefreshing(false);
			if (result.isAvailable()) {
				ClassListInfo classListInfo = (ClassListInfo) result;
				showClassList(classListInfo.classList);
				ClassDataCache classCache = DataBaseManager.getInstance()
										.getTable(ClassDataCache.class);
				classCache.setClasses(classListInfo.classList);
				
				showGuideIfNeeded();
			}
		} else if(id == 4) {
			ToastUtils.showToast(BaseApp.getAppContext(), "操作成功");
			// After a successful accept or reject the list is reloaded so the class's new status
			// and order appear.
			loadData(2, 1);
		}
	}
	
	private void showClassList(List<ClassInfoItem> classes) {
		// Null also arrives from onFail for id 2, so a failed load shows the same "create a class
		// group" empty state as an empty list.
		if (classes == null || classes.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			ImageView imageView = (ImageView) emptyView.findViewById(R.id.image_empty);
			imageView.setImageResource(R.drawable.icon_main_class_empty);
			TextView textView = (TextView) emptyView.findViewById(R.id.text_empty);
			textView.setText("建班群 邀学生 留作业\n\n课堂乐园用起来");
			Button button = (Button) emptyView.findViewById(R.id.main_class_group_add_button);
			button.setVisibility(View.VISIBLE);
			button.setText("创建班群");
			button.setOnClickListener(new AddClassButtonClickListener(this));
		} else {
			if (classAdapter == null) {
				classAdapter = new ClassListAdapter(this, getActivity());
				listView.setAdapter(classAdapter);
			}
			emptyView.setVisibility(View.GONE);
			classAdapter.setItems(sortClassList(classes));
			// Marks the student cache loaded only when at least one class is shown.
			if (classAdapter != null && classAdapter.getCount() > 0) {
				StudentListCache.getInstance(getActivity()).markLoaded();
			}
		}
	}

	// 待接收的转交班级排在最前
	private List sortClassList(List<ClassInfoItem> classes) {
		// Two passes keep the original order within each group. For example, statuses [0, 2, 1, 2]
		// become [2, 2, 0, 1].
		List list = new ArrayList<>();
		for(ClassInfoItem classItem : classes) {
			if(classItem.status == 2) {
				list.add(classItem);
			}
		}
		for(ClassInfoItem classItem : classes) {
			if(classItem.status != 2) {
				list.add(classItem);
			}
		}
		return list;
	}



	@Override
	public void onFail(int id, int action, BaseResult result) {
		super.onFail(id, action, result);
		showContent();
		refreshLayout.setRefreshing(false);
		// Both request ids clear the loading view and the swipe spinner before the id-specific
		// handling.
		if(id == 4) {
			ToastUtils.showToast(BaseApp.getAppContext(), "操作失败");
		} else if(id == 2) {
			showClassList(null);
		}
	}
	

	final void showAddClassPage() {
		Bundle bundle = new Bundle();
		// Passes type 1 to the add page; addClassListener receives the added class.
		bundle.putInt("type", 1);
		AddGradeClassFragment fragment = (AddGradeClassFragment) Fragment.instantiate(getActivity(),
				AddGradeClassFragment.class.getName(), bundle);
		fragment.setOnClassAddedListener(addClassListener);
		navigateTo(fragment);
	}

	private OnClassAddedListener addClassListener = new ClassAddedListener(this);
	private SwipeRefreshLayout.OnRefreshListener refreshListener = new ClassListRefreshListener(this);
	
	private void showTransferDialog(final ClassInfoItem classItem) {
		String text = classItem.teacherInfo.teacherName+ "老师将" + QuestionTypes.getGradeName(classItem.grade) + classItem.className + "转交于您" + "，" + "确认接收后开始和学生们一起使用课堂乐园吧！";
		String title = QuestionTypes.getGradeName(classItem.grade) + classItem.className + "转交";
		// The accept and reject buttons are handled by TransferDialogListener, which receives the
		// class item. The dialog is kept in a field so other code can reach it after show.
		transferDialog = DialogHelper2.createConfirmDialog(this.getActivity(), title, "接收", "拒绝", text, R.drawable.dialog_top_ico_gift, new TransferDialogListener(this, classItem));
		transferDialog.show();
	}
	
	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		ReceiverUtil.unregisterReceiver(classChangeReceiver);
		messagePushService.getTaskObservable().removeListener(taskListener);
	}

	@Override
	public void onPauseImpl() {
		super.onPauseImpl();
	}

	@Override
	public void onResumeImpl() {
		super.onResumeImpl();
	}
	
	private BroadcastReceiver classChangeReceiver = new ClassGroupChangeReceiver(this);

	public void updateTaskBanner() {
		
		// Skipped while the student cache is busy or the activity is gone, the same guard used by
		// both request methods.
		if (StudentListCache.getInstance(getActivity()).isBusy()) {
			return;
		}
		
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		ClassTaskInfo taskInfo = messagePushService.getClassTaskInfo();
		if (taskInfo != null && taskInfo.isAvailable() && taskInfo.taskEvent != null) {
			final ClassTaskEvent taskEvent = taskInfo.taskEvent;
			if (taskInfo.taskEvent.showTask && !TextUtils.isEmpty(taskInfo.taskEvent.taskUrl)) {
				// Each event id has its own show counter. A new id resets the counter to 0 and
				// opens the page at once without counting that opening. For a known id the page
				// opens only while the count is below maxShowTimes and it has not been opened this
				// session. With maxShowTimes 3 that gives one first opening plus three counted
				// ones.
				if (taskEvent.eventId.equals(PreferenceUtils.getString("prefs_class_task_eventid"))) {
					int times = PreferenceUtils.getInt("prefs_class_task_times");
					if (times < taskEvent.maxShowTimes && !PreferenceUtils.getBoolean("prefs_class_task_tips", false)) {
						PreferenceUtils.putInt("prefs_class_task_times", times + 1);
						openTaskPage(taskInfo);
					}
				} else {
					PreferenceUtils.putString("prefs_class_task_eventid", taskEvent.eventId);
					PreferenceUtils.putInt("prefs_class_task_times",0);
					openTaskPage(taskInfo);
				}
			}
			
			onBannerRefreshed();
			// The banner is independent of the auto-open above: it shows whenever bannerUrl is
			// non-empty, even if showTask is false or the cap is reached.
			if (! TextUtils.isEmpty(taskInfo.taskEvent.bannerUrl)) {
				taskWebView.loadUrl(taskInfo.taskEvent.bannerUrl);
				taskWebView.setVisibility(View.VISIBLE);
			} else {
				taskWebView.setVisibility(View.GONE);
			}
			
			// Without a network the banner is hidden even after loadUrl was called.
			if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
				taskWebView.setVisibility(View.GONE);
			}
		} else {
			taskWebView.setVisibility(View.GONE);
		}
	}

	private void showGuideIfNeeded() {
		if (guideView != null) {
			// The flag is set the first time the guide is shown, so the guide appears only once
			// for this preference store, not once per session.
			if (PreferenceUtils.getBoolean("prefs_myclass_guide", false) == false) {
				guideView.setVisibility(View.VISIBLE);
				PreferenceUtils.putBoolean("prefs_myclass_guide", true);
				guideView.setOnClickListener(new GuideClickListener(this));
			} else {
				guideView.setVisibility(View.GONE);
			}
		}
	}

	public void refreshClassTaskIfStale() {
		if (!StudentListCache.getInstance(getActivity()).isBusy() && getActivity() != null && !getActivity().isFinishing()) {
			long lastRequestTime = PreferenceUtils.getLong("prefs_get_class_task");
			// 60000 ms is the poll interval. For example, a request 30 seconds ago is skipped,
			// while one 61 seconds ago triggers a new request and a new timestamp.
			if (System.currentTimeMillis() - lastRequestTime > 60000L) {
				messagePushService.requestClassTask(getActivity());
				PreferenceUtils.putLong("prefs_get_class_task", System.currentTimeMillis());
			}
		}
	}
	
	/**
	 * Registered with the push service's task observable in onCreateImpl and removed in
	 * onDestroyImpl.
	 */
	OnClassTaskListener taskListener = new ClassTaskListener(this);
}
