/*
 * Lets the user publish or reassign a homework item: choose target classes, title, an optional
 * publish time, a deadline and a share flag, then submit. Times are kept as seconds since the
 * epoch in `publishTime` and `deadline`. A deadline preset is computed from the rounded current
 * time or from the publish time, and choosing a new publish time re-derives the deadline through
 * `applyDeadlineOffset`. On confirm, a copied homework goes through the `TASK_SUBMIT_HOMEWORK`
 * background task, which posts JSON, while other homework goes to the repository's
 * `submitHomework`, whose result arrives through `managerListener`. Both paths end in
 * `goToSuccessPage`. The class list is filtered, ordered by grade code and updated with results
 * from `TASK_REFRESH_CLASS`.
 */
package com.cyvorio.teacher.modules.homework;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.ClassIdListBean;
import com.cyvorio.teacher.base.bean.HomeworkPublishResult;
import com.cyvorio.teacher.base.classes.ClassInfoManager;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.homework.correct2.CorrectionCallback;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.widgets.DefaultImageOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeConfirmFragment extends BaseUIFragment<FragmentWidgetAccessor> {

	private TextView titleText;
	/** 截止时间类型 */
	private int deadlineType = 4;
	/** 截止时间的时间戳(按秒) */
	private long deadline;
	private Dialog publishTimeDialog, deadlineDialog;
	private ListView classListView;
	private RelativeLayout shareLayout;
	private ImageView shareSelectedIcon;
	private TextView makeoutTimeText, deadlineText, remindText;
	/**
	 * -1 means no publish time has been chosen; `selectDeadlinePreset` tests for a negative value,
	 * and the submit paths send it only when it is positive.
	 */
	private long publishTime = -1;
	private ClassListAdapter classAdapter;
	private HomeworkRepository homeworkManager;
	private ClassInfoManager classInfoManager;
	private HomeworkItem homeworkItem;
	/** 是否是复制作业*/
	private boolean isCopy;
	/**
	 * Stays true while the title is generated from a date. It becomes false once the homework
	 * arrives with its own title or the user edits it, and after that `updateTitleByDate` leaves
	 * the title alone.
	 */
	private boolean titleIsAuto = true;
	/**
	 * This is the list object returned by the class manager; `removeUnavailableClasses` removes
	 * entries from it directly.
	 */
	private List<ClassInfoItem> classInfos;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		// Both managers are looked up by name through the activity and cast, so the activity must
		// return these types for these names.
		classInfoManager = (ClassInfoManager) getActivity().getSystemService("com.cyvorio.wb_updateclasses");
		classInfos = classInfoManager.getClassInfos();
		// Filtering runs before any view is built, so the adapter never sees the removed class
		// types.
		removeUnavailableClasses();
		homeworkManager = (HomeworkRepository) getActivity().getSystemService("com.knownbox.teacher_makehomework");
		// Registered so that the repository's submission progress reaches this fragment;
		// `onDestroyImpl` removes it again.
		homeworkManager.getListenerGroup().addSubmitListener(managerListener);
	}
	
	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		
		getTitleBar().setTitle("发布作业");
		// The arguments must carry "homeworkItem"; when it is missing, `onViewCreatedImpl` closes
		// the screen.
		homeworkItem = (HomeworkItem) getArguments().getSerializable("homeworkItem");
		isCopy = getArguments().getBoolean("iscopy");
		return View.inflate(getActivity(), R.layout.layout_makehomework_confirm, null);
	}
	
	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		if (homeworkItem == null) {
			finish();
			return;
		}
		// An empty list only triggers a refresh on the manager. Nothing waits for it here;
		// `getAvailableClasses` reads the manager again later when the list is still empty.
		if (classInfos == null || classInfos.size() == 0) {
			classInfoManager.refreshClassInfos();
		}
		remindText = (TextView)view.findViewById(R.id.tv_newuser_task_remind);
		classListView = (ListView)view.findViewById(R.id.make_confirm_gradelist);
		initClassList();
		titleText = (TextView)view.findViewById(R.id.make_confirm_title);
		makeoutTimeText = (TextView)view.findViewById(R.id.makeout_confirm_time);
		deadlineText = (TextView)view.findViewById(R.id.make_deadline_time);
		
		shareLayout = (RelativeLayout)view.findViewById(R.id.allow_share_the_homework);
		shareLayout.setOnClickListener(clickListener);
		shareSelectedIcon = (ImageView)view.findViewById(R.id.icon_allowshare_selected);
		// Sharing starts out enabled, so `shareStr` is "1" unless the user toggles it off.
		shareSelectedIcon.setSelected(true);
		
		// With no stored title, the default title is today's month and day in the shown pattern,
		// followed by the suffix 作业.
		if (TextUtils.isEmpty(homeworkItem.title)) {
			SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.getDefault());
			titleText.setText(format.format(new Date()) + "作业");
		} else {
			titleIsAuto = false;
			titleText.setText(homeworkItem.title);
		}
		view.findViewById(R.id.make_confirm_ok).setOnClickListener(clickListener);
		view.findViewById(R.id.confirm_title_layout).setOnClickListener(clickListener);
		view.findViewById(R.id.confirm_makeout_layout).setOnClickListener(clickListener);
		view.findViewById(R.id.make_confirm_deadline_layout).setOnClickListener(clickListener);
		
		// The class refresh result is handled in `onGet` or `onFail`; both rebuild the adapter.
		loadData(TASK_REFRESH_CLASS, 2);
		// A stored end time is reused only if it is still in the future, compared in seconds.
		// Otherwise the one-day preset (type 4) sets the deadline.
		if (homeworkItem.endTime != 0 && homeworkItem.endTime > System.currentTimeMillis() / 1000) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH:mm", Locale.getDefault());
			deadline = homeworkItem.endTime;
			deadlineText.setText(format.format(new Date(deadline * 1000)));
		} else {
			selectDeadlinePreset(4);
		}
		// A stored publish time is restored only if it is in the future; otherwise `publishTime`
		// stays -1.
		if (homeworkItem.publishTime != 0 && homeworkItem.publishTime > System.currentTimeMillis() / 1000) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH:mm", Locale.getDefault());
			publishTime = homeworkItem.publishTime;
			makeoutTimeText.setText(format.format(new Date(publishTime * 1000)));
		}
	}
	
	/**
	 * Each call creates a new adapter, so any earlier selection is dropped. When exactly one class
	 * is available, `setItems` selects it automatically.
	 */
	private void initClassList(){
		classAdapter= new ClassListAdapter(getActivity());
		classAdapter.setItems(getAvailableClasses());
		classListView.setAdapter(classAdapter);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.make_confirm_ok:
				ActivityUtil.hideSoftInput(getActivity());
				// The checks run in order: a deadline exists, it is not in the past, and at least
				// one class is selected. Each failure shows its own toast and stops there.
				if (deadline <= 0) {
					ToastUtils.postShortToast(getActivity(), "请选择作业截止时间");
				} else if (deadline < System.currentTimeMillis() / 1000) {
					ToastUtils.postShortToast(getActivity(), "无法选择过去的时间");
				} else if (classAdapter.getSelectedClasses() != null
						&& !classAdapter.getSelectedClasses().isEmpty()) {
					String shareStr = "0";
					if (shareSelectedIcon.isSelected()) {
						shareStr = "1";
					}
                    // In the copy path the class ids are joined with commas and the trailing comma
                    // is cut, e.g. ids "a" and "b" give "a,b". The argument order must match what
                    // `onProcess` reads: [0] class ids, [1] homework id, [2] end time, [3] publish
                    // time, [4] title, [5] share flag.
                    if (isCopy) {
                        ArrayList<ClassInfoItem> classInfoItems = classAdapter.getSelectedClasses();
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < classInfoItems.size(); i++) {
                            sb.append(classInfoItems.get(i).classId);
                            sb.append(",");
                        }
                        if (sb.length()> 0 ) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                            loadData(TASK_SUBMIT_HOMEWORK, 2, sb.toString(), homeworkItem.homeworkId,
                                    String.valueOf(deadline), String.valueOf(publishTime), titleText.getText().toString(), shareStr);
                    } else {
						// The non-copy path hands the work to the repository; its outcome comes
						// back through `managerListener`, not through `onGet`.
						homeworkManager.submitHomework(LoginUserHelper.getToken(), classAdapter.getSelectedClasses(),
								publishTime, deadline, titleText.getText().toString()
                                , shareStr, null);

                    }
					// The event is logged as soon as validation passes, for either path, before
					// any server result is known.
					EventLogger.logEvent("b_publish_homework", null);
				} else {
					ToastUtils.postShortToast(getActivity(), "请选择班群");
				}
				break;
			case R.id.confirm_title_layout:
				showTitleEditor(titleText.getText().toString(), titleText);
				break;
			case R.id.confirm_makeout_layout:
				showPublishTimePicker();
				break;
			case R.id.make_confirm_deadline_layout:
				showDeadlineMenu();
				break;
			case R.id.allow_share_the_homework:
				toggleShareSelected();
				break;
			default:
				break;
			}
		}
	};

	private void toggleShareSelected() {
		if (shareSelectedIcon.isSelected()) {
			shareSelectedIcon.setSelected(false);
		} else {
			shareSelectedIcon.setSelected(true);
		}
	}

	/**
	 * The timestamp is in seconds and is scaled to milliseconds for formatting. The call does
	 * nothing once the title is no longer automatic.
	 */
	private void updateTitleByDate(long timestamp) {
		if (titleIsAuto) {
			SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.getDefault());
			titleText.setText(format.format(timestamp * 1000) + "作业");
		}
	}
	
	/**
	 * Menu ids equal the `deadlineType` values. Ids 4 to 6 are the one-day, two-day and one-week
	 * presets; id 7 opens the custom date picker.
	 */
	private void showDeadlineMenu() {
		final List<ShareMenuItem> items = new ArrayList<ShareMenuItem>();
		items.add(new ShareMenuItem(4, -1, "一天", ""));
		items.add(new ShareMenuItem(5, -1, "两天", ""));
		items.add(new ShareMenuItem(6, -1, "一周", ""));
		items.add(new ShareMenuItem(7, -1, "自选时间", ""));
		
		// Any dialog still showing is dismissed before the field is replaced by a new one.
		if (deadlineDialog != null && deadlineDialog.isShowing()) {
			deadlineDialog.dismiss();
		}
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ShareMenuItem item = items.get(position);
				if (deadlineDialog != null && deadlineDialog.isShowing()) {
					deadlineDialog.dismiss();
				}
				switch (item.id) {
				case 4:
					selectDeadlinePreset(4);
					break;
				case 5:
					selectDeadlinePreset(5);
					break;
				case 6:
					selectDeadlinePreset(6);
					break;
				case 7:
					showCustomDeadlinePicker();
					break;
					
				default:
					break;
				}
			}
		};
		deadlineDialog = DialogHelper2.createListDialog(getActivity(), "作业截止时间", items, listener);
		deadlineDialog.show();
	}
	
	/**
	 * 自定义截止日期选择
	 * */
	private void showCustomDeadlinePicker() {
		// The custom deadline picker reuses the `publishTimeDialog` field, so opening either
		// picker dismisses the other.
		if (publishTimeDialog != null && publishTimeDialog.isShowing()) {
			publishTimeDialog.dismiss();
		}
		publishTimeDialog = DialogHelper2.createDateTimeDialog(getActivity(), deadline,
				new DialogHelper2.DateSelectListener() {
			
			@Override
			public void onDateSelected(long timestamp) {
				// A rejected choice returns before the dismiss call, so the picker stays open for
				// another try. While `publishTime` is -1, the second check only rejects values of
				// -1 or less.
				if (timestamp < System.currentTimeMillis() / 1000) {
					ToastUtils.postShortToast(getActivity(), "截止时间应晚于当前时间");
					return;
				}
				if (timestamp <= publishTime) {
					ToastUtils.postShortToast(getActivity(), "截止时间应晚于发布时间");
					return;
				}
				// Switching to type 7 makes later publish-time changes keep this exact deadline
				// unless the publish time passes it.
				deadlineType = 7;
				deadline = timestamp;
				SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH:mm", Locale.getDefault());
				deadlineText.setText(format.format(new Date(timestamp * 1000)));
				if (publishTimeDialog != null && publishTimeDialog.isShowing()) {
					publishTimeDialog.dismiss();
				}
			}
		});
		publishTimeDialog.show();
	}
	
	/**
	 * 快捷选择截止时间
	 * @param deadlineType
	 * */
	private void selectDeadlinePreset(int deadlineType) {
		// The parameter shadows the field, so the `this.` assignment is what records the chosen
		// type.
		this.deadlineType = deadlineType;
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH:mm", Locale.getDefault());
		/**将分钟归整到一个5的整数值*/
		int minutes = calendar.get(Calendar.MINUTE);
		// The minute is always rounded up to the next multiple of five, even when it already is
		// one: 12 gives 15, 15 gives 20, and 57 gives minute 0 of the next hour. Seconds and
		// milliseconds are left as they are.
		if (minutes < 5 && minutes >= 0) {
			calendar.set(Calendar.MINUTE, 5);
		} else if (minutes >= 5 && minutes < 10) {
			calendar.set(Calendar.MINUTE, 10);
		} else if (minutes >= 10 && minutes < 15) {
			calendar.set(Calendar.MINUTE, 15);
		} else if (minutes >= 15 && minutes < 20) {
			calendar.set(Calendar.MINUTE, 20);
		} else if (minutes >= 20 && minutes < 25) {
			calendar.set(Calendar.MINUTE, 25);
		} else if (minutes >= 25 && minutes < 30) {
			calendar.set(Calendar.MINUTE, 30);
		} else if (minutes >= 30 && minutes < 35) {
			calendar.set(Calendar.MINUTE, 35);
		} else if (minutes >= 35 && minutes < 40) {
			calendar.set(Calendar.MINUTE, 40);
		} else if (minutes >= 40 && minutes < 45) {
			calendar.set(Calendar.MINUTE, 45);
		} else if (minutes >= 45 && minutes < 50) {
			calendar.set(Calendar.MINUTE, 50);
		} else if (minutes >= 50 && minutes < 55) {
			calendar.set(Calendar.MINUTE, 55);
		} else if (minutes >= 55 && minutes < 60) {
			calendar.set(Calendar.MINUTE, 0);
			// `Calendar` is lenient by default, so an hour value beyond its range rolls into the
			// following period or day.
			calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) + 1);
		}
		
		// Milliseconds are converted to seconds, the unit used by `deadline` and `publishTime`.
		long timeInc = (calendar.getTime().getTime()) / 1000;
		switch (deadlineType) {
		case 4:
			// Without a publish time, the offset is added to the rounded current time: at 10:12,
			// type 4 gives 10:15 the next day. With a publish time, rounding is ignored and the
			// deadline becomes exactly publishTime plus 86400, 172800 or 604800 seconds (one day,
			// two days, one week).
			if (publishTime < 0) { //尚未设置发布日期
				timeInc += 86400L;
			} else { //已经设置发布日期的情况
				timeInc = publishTime + 86400L;
			}
			deadline = timeInc;
			deadlineText.setText(format.format(new Date(timeInc * 1000)));
			break;
		case 5:
			if (publishTime < 0) { //尚未设置发布日期
				timeInc += 172800L;
			} else { //已经设置发布日期的情况
				timeInc = publishTime + 172800L;
			}
			deadline = timeInc;
			deadlineText.setText(format.format(new Date(timeInc * 1000)));
			break;
		case 6:
			if (publishTime < 0) { //尚未设置发布日期
				timeInc += 604800L;
			} else { //已经设置发布日期的情况
				timeInc = publishTime + 604800L;
			}
			deadline = timeInc;
			deadlineText.setText(format.format(new Date(timeInc * 1000)));
			break;
		// Type 7 arrives here only if called with it; the type is recorded but the deadline and
		// its label are left unchanged.
		default:
			break;
		}
	}
	
	/***
	 * 通过发布日期推算出截止日期  
	 * */
	private void applyDeadlineOffset(long publishTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH:mm", Locale.getDefault());
		// The parameter shadows the field and serves as the running result that finally becomes
		// `deadline`. For types 4 to 6 the preset offset is added to the new publish time, e.g.
		// publish time T with type 5 gives T + 172800.
		switch (deadlineType) {
		case 4:
			publishTime += 86400L;
			break;
		case 5:
			publishTime += 172800L;
			break;
		case 6:
			publishTime += 604800L;
			break;
		case 7:
			// For a custom deadline, a publish time later than the deadline resets the type to the
			// one-day preset and shows a toast. Otherwise the custom deadline is kept unchanged.
			if (publishTime > deadline) { //选择日期比截止日期晚
				deadlineType = 4;
				publishTime += 86400L;
				ToastUtils.postShortToast(getActivity(), "截止时间顺延1天");
			} else { //选择日期比截止日期早
				publishTime = deadline;
			}
			break;
		default:
			break;
		}
		deadline = publishTime;
		deadlineText.setText(format.format(new Date(publishTime * 1000)));
	}
	
	/***
	 * 显示发布时间的选择日期对话框
	 * */
	private void showPublishTimePicker() {
		// The picker opens at the current `publishTime`, which is -1 when nothing has been chosen
		// yet.
		if (publishTimeDialog != null && publishTimeDialog.isShowing()) {
			publishTimeDialog.dismiss();
		}
		publishTimeDialog = DialogHelper2.createDateTimeDialog(getActivity(), publishTime,
				new DialogHelper2.DateSelectListener() {
			
			@Override
			public void onDateSelected(long timestamp) {
				// The field is set first, then the deadline, title and label are updated from the
				// same timestamp.
				publishTime = timestamp;
				applyDeadlineOffset(timestamp);
				updateTitleByDate(timestamp);
				SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH:mm", Locale.getDefault());
				makeoutTimeText.setText(format.format(new Date(timestamp * 1000)));
				if (publishTimeDialog != null && publishTimeDialog.isShowing()) {
					publishTimeDialog.dismiss();
				}
			}
		});
		publishTimeDialog.show();
	}

	/**
	 * 移除类型为1或2的班级
	 * */
	private void removeUnavailableClasses() {
		// Matches are gathered in a separate list and removed afterwards with `removeAll`, so the
		// index loop never runs over a list that is shrinking.
		if (classInfos != null && classInfos.size() > 0) {
			List<ClassInfoItem> removedList = new ArrayList<ClassInfoItem>();
			for (int i = 0; i < classInfos.size(); i++) {
				if (classInfos.get(i).classType == 1 || classInfos.get(i).classType == 2) {
					removedList.add(classInfos.get(i));
				}
			}
			if (removedList.size() > 0) {
				classInfos.removeAll(removedList);
			}
		}
	}

	/**
	 * 获取可用的班级列表
	 */
	public List<ClassInfoItem> getAvailableClasses(){
		// An empty or null list is reloaded from the manager, and the filter runs again on
		// whatever comes back.
		if ((classInfos == null) || (classInfos.size()==0)) {
			classInfos = classInfoManager.getClassInfos();
		}
		removeUnavailableClasses();
		List<ClassInfoItem> availableClasses = new ArrayList<ClassInfoItem>();
		// The result follows the order of `QuestionTypes.gradeCodes`: classes are grouped grade by
		// grade. A class whose grade code is not in that array, and any empty code, never appears
		// in the list.
		for (int i = 0; i < QuestionTypes.gradeCodes.length; i++) {
			String gradeCode = QuestionTypes.gradeCodes[i];
			for (int j = 0; j < classInfos.size(); j++) {
				if (!TextUtils.isEmpty(gradeCode) && gradeCode.equals(classInfos.get(j).gradeCode)) {
					availableClasses.add(classInfos.get(j));
				}
			}
		}
		return availableClasses;
	}
	
	/**
	 * These ids are passed to `loadData` and matched again in `onPreAction`, `onProcess`, `onGet`
	 * and `onFail`.
	 */
	private static final int TASK_REFRESH_CLASS = 0;
	private static final int TASK_SUBMIT_HOMEWORK = 2;
	
	@Override
	public void onPreAction(int id, int type) {
		// Only the submit task shows the loading view; the class refresh runs without it.
		if (id == TASK_SUBMIT_HOMEWORK) {
			getUIFragmentHelper().getLoadingStateView().showLoading();
		}
	}

	@Override
	public BaseResult onProcess(int id, int type, Object... params) {
		if (id == TASK_REFRESH_CLASS) {
			// Fetches class properties for the logged-in user as a `ClassIdListBean`; the result
			// is returned whether or not it is available.
			String url = ApiUrls.getClassPropUrl(LoginUserHelper.getToken());
			ClassIdListBean result = new ApiRequest<ClassIdListBean>().get(
					url, new ClassIdListBean(), -1);
			if (result != null && result.isAvailable()) {
			}
			return result;
		} else if (id == TASK_SUBMIT_HOMEWORK) {
			// Timer homework uses the crontab endpoint and sends "crontab_id" in place of
			// "homework_id".
			String apiUrl = ApiUrls.getReassignHomeworkUrl(LoginUserHelper.getToken());
			if (homeworkItem.isTimer) {
				apiUrl = ApiUrls.getReassignCrontabHomeworkUrl(LoginUserHelper.getToken());
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("classids", (String) params[0]);
				if (homeworkItem.isTimer) {
					jsonObject.put("crontab_id", homeworkItem.crontabId);
				} else {
					jsonObject.put("homework_id", (String) params[1]);
				}
				jsonObject.put("end_time", (String) params[2]);
				// params[3] is `String.valueOf(publishTime)`, which is "-1" when no publish time
				// is set, so "publish_time" is only added when it is positive. The next block
				// writes the field under the same key as a number.
				if (Long.parseLong((String) params[3]) > 0) {
					jsonObject.put("publish_time", (String) params[3]);
				}
				jsonObject.put("homework_title", (String) params[4]);
                if (publishTime > 0) {
                    jsonObject.put("publish_time", publishTime);
                }
				// The click handler always passes "0" or "1" here, so "is_share" is sent on that
				// path.
				if (!TextUtils.isEmpty((String) params[5])) {
					jsonObject.put("is_share", (String) params[5]);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String json = jsonObject.toString();
			if (TextUtils.isEmpty(json)) {
				return null;
			}
			HomeworkPublishResult homeworkPublishResult = new ApiRequest<HomeworkPublishResult>().post(
					apiUrl, json, new HomeworkPublishResult());
			return homeworkPublishResult;
		}
		return null;
	}
	

	@Override
	public void onGet(int id, int type, BaseResult result) {
		hideLoading();
		if (id == TASK_REFRESH_CLASS) {
			// Server entries are matched to local classes by `classId`, and their `newUserTask`
			// value is copied over. Each matching class whose value is "1" is counted, and a count
			// above zero shows the reminder text. The text is never hidden again here.
			if (result.isAvailable()) {
				List<ClassInfoItem> classInfoLists = ((ClassIdListBean)result).classInfoList;
				if (classInfos != null) {
					int taskNum = 0;
					for (int i = 0; i < classInfoLists.size(); i++) {
						for (int j = 0; j < classInfos.size(); j++) {
							if (classInfoLists.get(i).classId.equals(classInfos.get(j).classId)) {
								classInfos.get(j).newUserTask=classInfoLists.get(i).newUserTask;
								if ("1".equals(classInfos.get(j).newUserTask)) {
									taskNum++;
								}
							}
						}
					}
					
					if (taskNum > 0) {
						remindText.setVisibility(View.VISIBLE);
					} 
				}
			}
			// The adapter is rebuilt even when the result is unavailable, so the list shows at
			// least the local classes.
			initClassList();
		} else if (id == TASK_SUBMIT_HOMEWORK) {
			HomeworkPublishResult publishResult = (HomeworkPublishResult)result;
			// The repository also receives the response of the copy path. The first returned
			// item's id is passed on, and it stays empty when there are no items.
			homeworkManager.handleSubmitResponse(publishResult);
			String homeworkId = "";
			if (publishResult != null && publishResult.items != null && publishResult.items.size() > 0) {
				homeworkId = publishResult.items.get(0).homeworkId;
			}
			goToSuccessPage(homeworkId, publishResult);
		}
	}
	

	@Override
	public void onFail(int id, int type, BaseResult result) {
		hideLoading();
		if (id == TASK_REFRESH_CLASS) {
			// After a failed refresh the list is only reloaded when it is null; an existing list
			// is kept as it is.
			if (classInfos == null) {
				classInfos = classInfoManager.getClassInfos();
				removeUnavailableClasses();
			}
			initClassList();
		} else if (id == TASK_SUBMIT_HOMEWORK) {
			hideLoading();
			ToastUtils.postShortToast(getActivity(), "操作失败");
		}
	}
	
	private void goToSuccessPage(String homeworkId, HomeworkPublishResult publishResult) {
		// The refresh broadcast is sent before navigating to the success page.
		BroadcastSender.sendHomeworkRefresh();
		
		Bundle bundle = new Bundle();
		bundle.putLong("deaddate", deadline);
		bundle.putString("homeworkId", homeworkId);
		// The adapter's own selection list object is put into the bundle. "publishdate" is added
		// only when a publish time is set, and "gold" and "score" only when both are non-empty.
		bundle.putParcelableArrayList("selectedclasses", classAdapter.getSelectedClasses());
		if (publishTime > 0) {
			bundle.putLong("publishdate", publishTime);
		}
		if (publishResult != null && !TextUtils.isEmpty(publishResult.gold) && !TextUtils.isEmpty(publishResult.score)) {
			bundle.putString("gold", publishResult.gold);
			bundle.putString("score", publishResult.score);
		}
		navigateTo((BaseSubFragment) Fragment.instantiate(getActivity(),
				MakeOutSuccessFragment.class.getName(), bundle));
	}
	
	private CorrectionCallback managerListener = new CorrectionCallback() {

		@Override
		public void onStart() {
			// The loading view is shown when the repository starts submitting; `onResult` and
			// `onFinish` hide it by posting through `HandlerUtils`.
			getUIFragmentHelper().getLoadingStateView().showLoading();
		}

		@Override
		public void onResult(HomeworkPublishResult result) {
			HandlerUtils.post(new Runnable() {

				@Override
				public void run() {
					hideLoading();
				}
			});
			String homeworkId = "";
			if (result != null && result.items != null && result.items.size() > 0) {
				homeworkId = result.items.get(0).homeworkId;
			}
			// A null result still navigates to the success page, with an empty homework id and no
			// gold or score.
			goToSuccessPage(homeworkId, result);
		}

		@Override
		public void onFinish() {
			HandlerUtils.post(new Runnable() {

				@Override
				public void run() {
					hideLoading();
				}
			});
		}
	};
	
	/**
	 * Opens the name editor with the current title. The chosen name is written into the given
	 * view, and from then on the title no longer follows the publish date.
	 */
	private void showTitleEditor(String title, final TextView titleView) {
		Bundle bundle = new Bundle();
		bundle.putString("name", title);
		HomeworkNameFragment fragment = (HomeworkNameFragment) Fragment.instantiate(
				getActivity(), HomeworkNameFragment.class.getName(), bundle);
		
		fragment.setNameListener(new HomeworkNameFragment.OnNameChosenListener() {
			
			@Override
			public void onNameChosen(String name) {
				titleView.setText(name);
				titleIsAuto = false;
			}
		});
		navigateTo(fragment);
	}
	
	/**
	 * Besides the rows, the adapter holds the selection. Membership is tested with `contains` and
	 * `remove`, so it depends on how `ClassInfoItem` defines equality.
	 */
	private class ClassListAdapter extends ArrayListAdapter<ClassInfoItem>{
		private ArrayList<ClassInfoItem> selectedClasses =  new ArrayList<ClassInfoItem>();
		
		public ClassListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    final ViewHolder vh;
			// Rows are recycled through the holder stored as the view's tag; every bind resets the
			// selected state and the task icon, because a reused view keeps its old state.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.layout_makeout_questions_class_item, null);
				vh = new ViewHolder();
				vh.gradeText = (TextView) convertView.findViewById(R.id.confirm_makequestion_grade);
				vh.classNameText = (TextView) convertView.findViewById(R.id.confirm_makequestion_class);
                vh.newTaskIcon = (ImageView)convertView.findViewById(R.id.icon_newuser_task);
				vh.selectedIcon = (ImageView) convertView.findViewById(R.id.icon_class_selected);
				vh.itemContainer = convertView.findViewById(R.id.confirm_makeout_question_class);
                vh.classPhoto = (ImageView) convertView.findViewById(R.id.confirm_class_photo);
				convertView.setTag(vh);
			} else {
				vh=(ViewHolder)convertView.getTag();
			}
			final ClassInfoItem classInfo = getItem(position);
			vh.gradeText.setText(QuestionTypes.getGradeName(classInfo.gradeCode));
			vh.classNameText.setText(classInfo.className);

            if (classInfo.photoUrl != null) {
                ImageLoader.getInstance().displayImage(classInfo.photoUrl, vh.classPhoto, R.drawable.icon_class_default, new DefaultImageOptions());
            }
			
			if (selectedClasses.contains(classInfo)) {
				vh.gradeText.setSelected(true);
				vh.classNameText.setSelected(true);
				vh.selectedIcon.setSelected(true);
			} else {
				vh.gradeText.setSelected(false);
				vh.classNameText.setSelected(false);
				vh.selectedIcon.setSelected(false);
			}
            if("1".equals(classInfo.newUserTask)) {
                vh.newTaskIcon.setVisibility(View.VISIBLE);
            } else {
                vh.newTaskIcon.setVisibility(View.GONE);
            }

            // The listener is set again on every bind, so it always acts on the class now shown in
            // that row. `notifyDataSetChanged` redraws the list so the selection styling follows.
            vh.itemContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (view.isEnabled()) {
						if (selectedClasses.contains(classInfo)) {
							selectedClasses.remove(classInfo);
						} else {
							selectedClasses.add(classInfo);
						}
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
		
		@Override
		public void setItems(List<ClassInfoItem> items) {
			// A list with exactly one class gets that class selected. The selection is not cleared
			// here, but `initClassList` creates a fresh adapter each time.
			if (items !=null && items.size() == 1) {
				selectedClasses.add(items.get(0));
			}
			super.setItems(items);
		}
		
		/**
		 * 获取选中的班级
		 * @return selected classes
		 * */
		public ArrayList<ClassInfoItem> getSelectedClasses() {
			// Callers get the live list, so changes made to it also change the adapter's
			// selection.
			return selectedClasses;
		}
		
		private class ViewHolder {
			public TextView gradeText, classNameText;
            public ImageView newTaskIcon;
			public ImageView selectedIcon;
			public View itemContainer;
            public ImageView classPhoto;
		}
	}

	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		// The listener is removed and pending repository questions are cleared only if
		// `onCreateImpl` got as far as setting the repository.
		if (homeworkManager != null) {
			homeworkManager.getListenerGroup().removeSubmitListener(managerListener);
			homeworkManager.clearPendingQuestions();
		}
	}
	
	
}
