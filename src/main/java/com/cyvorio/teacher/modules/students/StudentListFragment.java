/*
 * Shows the students of one class in a pull-to-refresh list, loading them from the server as task
 * 0 and sorting them locally. onViewCreatedImpl reads the class details from the arguments and the
 * saved sort type, wires up the views, then starts the load. onProcess runs the request in the
 * background, and onGet keeps the result, reapplies sortType and shows either the footer or the
 * empty view. Push codes registered in onCreateViewImpl reload the list or close the activity.
 * Tapping a student sets the activity result from that student's report, and the footer action
 * opens a manage screen whose result either ends the activity or reloads the list.
 */
package com.cyvorio.teacher.modules.students;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.StudentList;
import com.cyvorio.teacher.base.bean.StudentList.StuData;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.services.push.PushListener;
import com.cyvorio.teacher.base.services.push.PushService;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.modules.students.adapter.StudentListAdapter;
import com.cyvorio.teacher.widgets.LoadMoreListView;
import com.cyvorio.wb.framework.utils.BaseApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StudentListFragment extends BaseUIFragment {
	String classId;
	
	String className;
	String groupId;
	int subjectCode;
	
	private int sortType;
	
	private PushService pushService;
	
	/**
	 * Every push payload is cast to Integer, so the observer must deliver Integer codes. A
	 * class-add code reloads the list, a class-delete code closes the hosting activity, and other
	 * codes are ignored.
	 */
	private PushListener pushListener = new PushListener() {
		@Override
		public boolean handlePush(Context context, Object what) {
			int code;
			code = (Integer) what;
			switch (code) {
			case ConstantsBox.CLASS_ADD:
				loadDefaultData(0, new Object[] { classId });
				break;
			case ConstantsBox.CLASS_DEL:
				getActivity().finish();
				break;
			}
			return false;
		}
	};

	@Override
	public void onPreAction(int action, int type) {
		super.onPreAction(action, type);
		if (type > 1) {
			refreshLayout.setRefreshing(true);
		} else {
			if (refreshLayout.isRefreshing()) {
				hideLoading();
			} else {
				getEmptyView().showEmpty();
			}
		}
	}

	StudentListAdapter adapter;

	/**
	 * Holds the most recently sorted copy that was handed to the adapter. sortStudents replaces it
	 * on each call.
	 */
	List students = new ArrayList();

	private LoadMoreListView listView;

	private SwipeRefreshLayout refreshLayout;

	private TextView countView;

	private View footerView;

	private String classCode;

	private View actionView;

	/**
	 * Last result from the server. Sorting always works on a copy of its list, so the order as
	 * loaded is kept for sort types other than 1 to 3.
	 */
	private StudentList studentList;

	String grade;
	
	/**
	 * Sorts in place and returns the same list. An entry with an empty name but a non-empty
	 * studentId goes after the other entries. All other names compare with String.compareTo, so
	 * "Li" comes before "Wang".
	 */
	private List sortByName(List list) {
		Collections.sort(list, new Comparator<StuData>() {
			@Override
			public int compare(StuData lhs, StuData rhs) {
				if (TextUtils.isEmpty(lhs.name) && !TextUtils.isEmpty(lhs.studentId)) {
					return 1;
				}
				if (TextUtils.isEmpty(rhs.name) && !TextUtils.isEmpty(rhs.studentId)) {
					return -1;
				}
				if (lhs.name.equals(rhs.name)) {
					return 0;
				}
				return lhs.name.compareTo(rhs.name);
			}
		});

		return list;
	}
	
	/**
	 * Sorts by ascending score using subtraction: scores 60 and 85 give -25, so 60 comes first.
	 * Entries without a report go after those that have one.
	 */
	private List sortByScore(List list) {
		Collections.sort(list, new Comparator<StuData>() {
			@Override
			public int compare(StuData lhs, StuData rhs) {
				if (lhs.report != null && rhs.report != null ) {
					return lhs.report.score - rhs.report.score;
				} else if (lhs.report == null) {
					return rhs.report == null ? 0 : 1;
				} else if (rhs.report == null) {
					return -1;
				} else {
					return 0;
				}
			}
		});

		return list;
	}
	
	/**
	 * Student numbers compare as strings, not as integers, so "10" sorts before "9". Empty numbers
	 * go last.
	 */
	private List sortByNumber(List list) {
		Collections.sort(list, new Comparator<StuData>() {
			@Override
			public int compare(StuData lhs, StuData rhs) {
				if (!TextUtils.isEmpty(lhs.studentNumber) && !TextUtils.isEmpty(rhs.studentNumber)) {
					return lhs.studentNumber.compareTo(rhs.studentNumber);
				} else if (TextUtils.isEmpty(lhs.studentNumber)) {
					return TextUtils.isEmpty(rhs.studentNumber) ? 0 : 1;
				} else if (TextUtils.isEmpty(rhs.studentNumber)) {
					return -1;
				} else {
					return 0;
				}
			}
		}); 
		
		return list;
	}
	
	// Sort types: 1 by name, 2 by number, 3 by score; any other keeps the loaded order
	public void sortStudents(int type) {
		if (studentList == null || studentList.students == null) {
			return;
		}
		// Copying the list keeps the sort from reordering studentList.students.
		List students = new ArrayList();
		students.addAll(studentList.students);
		// Kept so that a reload at onGet reapplies the same order. The adapter's sort type
		// changes only for types 1 to 3.
		sortType = type;
		if (type == 3) {
			adapter.setSortType(type);
			students = sortByScore(students);
			adapter.setItems(students);
		} else if (type == 2) {
			adapter.setSortType(type);
			students = sortByNumber(students);
			adapter.setItems(students);
		} else if (type == 1) {
			adapter.setSortType(type);
			students = sortByName(students);
			adapter.setItems(students);
		} else {
			adapter.setItems(students);
		}
		this.students = students;
	}
	
	@Override
	public void onGet(int taskId, int type, BaseResult result) {
		super.onGet(taskId, type, result);
		switch (taskId) {
		case 0:
			// The result of task 0 is cast to StudentList and sorted at once with the saved
			// sortType. The count label then shows the adapter size, for example "(12)".
			studentList = (StudentList) result;
			sortStudents(sortType);
			countView.setText("(" + adapter.getCount() + ")");

			if (adapter.getCount() > 0) {
				actionView.setVisibility(View.VISIBLE);
				footerView.setVisibility(View.VISIBLE);
			} else {
				// For an empty class, the empty view shows a message that includes classCode, and
				// both the action bar and the footer are hidden.
				getEmptyView().showEmpty(
						R.drawable.icon_empty_student,
						"该班没有学生加入\n" + "班群码："
								+ classCode + "\n\n在[我]中查看其他班群码", "", "", null);
				actionView.setVisibility(View.GONE);
				footerView.setVisibility(View.GONE);
			}
			break;
		}

		// The spinner is stopped after every task, whatever its id.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public BaseResult onProcess(int taskId, int type, Object... params) {
		switch (taskId) {
		case 0:
			// params[0] must be the class id as a String. It is passed along with the login token
			// to build the request URL.
			String url = ApiUrls.getAllStudentUrl(LoginUserHelper.getToken(), (String) params[0]);
			return new ApiRequest().get(url,
					new StudentList(), -1L);
		}
		return super.onProcess(taskId, type, params);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle bundle) {
		super.onViewCreatedImpl(view, bundle);
		classId = getArguments().getString("classId");
		className = getArguments().getString("className");
		groupId = getArguments().getString("groupId");
		subjectCode = getArguments().getInt("subjectCode", 0);
		// When nothing is stored under "stu_type_sort", the list starts sorted by number (type 2).
		sortType = PreferenceUtils.getInt("stu_type_sort", 2);
		classCode = getArguments().getString("classCode");
		grade = getArguments().getString("grade");

		countView = (TextView) view.findViewById(R.id.student_count);
		actionView = view.findViewById(R.id.footer_action);
		actionView.setOnClickListener(manageClickListener);
		actionView.setVisibility(View.GONE);
		footerView = view.findViewById(R.id.footer);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
		listView = (LoadMoreListView) view.findViewById(R.id.list);
		adapter = new StudentListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		refreshLayout.setOnRefreshListener(refreshListener);
		refreshLayout.setColorSchemeColors(getResources().getColor(
				R.color.primary));
		// classId travels as the only vararg, the same as the explicit new Object[] { classId }
		// used by the reload paths.
		loadDefaultData(0, classId);
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		if (pushService != null) {
			pushService.getObserver().removePushListener(pushListener);
		}
	}

	@Override
	public void onFail(int taskId, int type, BaseResult result) {
		// A failed load shows the same empty-class message as an empty result. actionView and the
		// footer are left as they were.
		super.onFail(taskId, type, result);
		refreshLayout.setRefreshing(false);
		getEmptyView().showEmpty(
				R.drawable.icon_empty_student,
				"该班没有学生加入\n" + "班群码："
						+ classCode + "\n\n在[我]中查看其他班群码", "", "", null);
	}

	private View.OnClickListener manageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.footer_action) {
				// Passes on all the class details this fragment received, so the manage screen can
				// work on the same class.
				FragmentArgs args = new FragmentArgs();
				args.add("classCode", classCode);
				args.add("className", className);
				args.add("subjectCode", subjectCode);
				args.add("groupId", groupId);
				args.add("grade", grade);
				args.add("classId", classId);

				// The manage page reports back through its top listener when it closes.
				StudentManageFragment fragment = BaseUIFragment.newFragment(getActivity(),
						StudentManageFragment.class, args.toBundle());
				navigateTo(fragment);
				fragment.setOnTopFragmentListener(new OnTopFragmentListener() {
					@Override
					public void onTop(int requestCode, int resultCode, Bundle returnValues) {
						// Result code 1 forwards returnValues to this activity's caller and
						// finishes the activity. RESULT_CHANGED reloads the student list, and any
						// other code does nothing.
						switch (resultCode) {
						case 1:
							getActivity().setResult(1, new Intent().putExtras(returnValues));
							getActivity().finish();
							break;
						case StudentManageFragment.RESULT_CHANGED:
							loadDefaultData(0, new Object[] { classId });
							break;
						default:
							break;
						}
					}
				});
			}

		}
	};

	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A pull-to-refresh repeats task 0 for the same class id.
			loadDefaultData(0, new Object[] { classId });
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			StuData studentData = (StuData) adapter
					.getItem(position);
			// The row's xuanxun view must carry an Integer tag. Because getContent is given
			// xuanxun - 1, the tag is 1-based: a tag of 1 reads entry 0.
			int xuanxun = (Integer) view.findViewById(R.id.xuanxun).getTag();

			if (studentData != null) {
				// With a report, its content is shown as a toast and also put into the result
				// intent, together with the score as a string and the report type.
				if (studentData.report != null) {
					ToastUtils.postShortToast(getActivity(), studentData.report.getContent(xuanxun - 1));
				}
				if (studentData.report != null) {
					intent.putExtra("studentConetent",
							studentData.report.getContent(xuanxun - 1));
					intent.putExtra("studentScore", studentData.report.score + "");
					int xuanXunType = studentData.report.getXuanXunType();
					intent.putExtra("xuanxunType", xuanXunType);
				}
				// Result code 0 is set even when the student has no report, in which case the
				// intent carries no extras. The activity is not finished here.
				getActivity().setResult(0, intent);
			}

		}
	};

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		// The listener added here is removed in onDestroyViewImpl. pushService is dereferenced
		// directly, so this lookup must succeed.
		pushService = (PushService) getActivity().getSystemService(
				"com.knownbox.wb_push");
		pushService.getObserver().addPushListener(pushListener);
		// The layout is inflated without a parent view.
		return View.inflate(getActivity(), R.layout.account_info_layout, null);
	}
}
