/*
 * Lists the questions of one group page by page and lets the teacher move or delete the selected
 * ones, or create a new group and move them into it. Every server call goes through loadData with
 * a task id: onProcess builds and sends the request, and onPreAction, onGet and onFail update the
 * list, the empty view and the refresh spinner. currentPage holds the last page received and
 * decides which page index comes next. A shared HomeworkRepository, taken from the activity,
 * supplies the count in the selected bar and calls back when its questions change.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.AssignGroup;
import com.cyvorio.teacher.base.bean.GroupList;
import com.cyvorio.teacher.base.bean.HomeworkListResult;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.modules.utils.DialogItem;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.homework.HomeworkPreviewFragment;
import com.cyvorio.teacher.modules.homework.adapter.QuestionChangeListener;
import com.cyvorio.teacher.modules.homework.adapter.QuestionListAdapter;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.widgets.LoadMoreListView;
import com.cyvorio.teacher.widgets.pulltorefresh.PullToRefreshBase;
import com.cyvorio.wb.framework.utils.BaseApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the questions of one group (argument "group_id") with paging and multi-select. Selected
 * questions can be moved to another group or deleted from this one, and new groups can be
 * created. Task ids: 1 loads a page, 2 moves, 3 deletes the selection, 4 creates a group.
 */
public class AssignPersonListFragment extends BaseUIFragment {

	/**
	 * Load modes are sent as the "page" argument of task 1. onProcess swaps in the real page
	 * index for the request, but onPreAction still receives the mode.
	 */
	private static int LOAD_INITIAL = 2;

	/**
	 * Sent when the last list item becomes visible; onPreAction answers it with the list's own
	 * loading state instead of the empty view.
	 */
	static int LOAD_MORE = 3;

	/**
	 * Sent by pull-to-refresh; once a page has been loaded, it is the only mode that makes
	 * onProcess start again at page 0.
	 */
	static int REFRESH_TYPE = 4;

	private LoadMoreListView listView;

	private SwipeRefreshLayout refreshLayout;

	/**
	 * Filter values sent unchanged with every page request; difficulty and subjectId go straight
	 * into the URL, while sectionId travels as the second loadData argument.
	 */
	private String difficulty = "0";

	private String subjectId = "0";

	private String sectionId = "-1";

	/**
	 * Last page accepted by onProcess, null until the first successful load. Its pageIndex picks
	 * the next page and tells onGet whether to replace or append items.
	 */
	HomeworkListResult currentPage;

	QuestionListAdapter adapter;

	private PullToRefreshBase.OnLastItemVisibleListener loadMoreListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			requestPage(LOAD_MORE);
		}
	};

	/**
	 * Fires on the adapter's own selection changes, so only the "(n)" label follows it; the badge
	 * follows the repository instead.
	 */
	private QuestionChangeListener itemChangeListener = new QuestionChangeListener() {

		@Override
		public void onQuestionChanged(QuestionItem question, int position) {
			updateCountLabel();
		}
	};

	private OnRefreshListener refreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh() {
			requestPage(REFRESH_TYPE);
		}
	};

	/**
	 * Order matters: onProcess reads groupId as objectList[0] and sectionId as objectList[1].
	 */
	private void requestPage(int mode) {
		loadData(1, mode, groupId, sectionId);
	}

	private String groupId;

	/**
	 * Not set in this class; when present, it receives the adapter's items after each move, delete
	 * or repository removal.
	 */
	QuestionGroupEditFragment.QuestionsChangedListener listener;

	private TextView batchEditText;

	/**
	 * Keeps the selected-bar badge in step with the repository when questions are added to it or
	 * removed from it.
	 */
	private com.cyvorio.teacher.modules.homework.correct2.QuestionChangeListener dataChangeListener = new com.cyvorio.teacher.modules.homework.correct2.QuestionChangeListener() {

		@Override
		public void onQuestionsAdded(List<QuestionItem> addList) {
			updateSelectedBadge();
		}

		@Override
		public void onQuestionsRemoved(List<QuestionItem> removedList) {
			updateSelectedBadge();
		}
	};

	/**
	 * Reacts only to removals: it reloads the adapter and the count label, and may bring up the
	 * empty view.
	 */
	private com.cyvorio.teacher.modules.homework.correct2.QuestionChangeListener dataRemoveListener = new com.cyvorio.teacher.modules.homework.correct2.QuestionChangeListener() {

		@Override
		public void onQuestionsAdded(List<QuestionItem> addList) {
		}

		@Override
		public void onQuestionsRemoved(List<QuestionItem> removedList) {
			refreshAfterTask();
		}
	};

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		// The arguments must hold group_id and the serialized GroupList; groups supplies the move
		// targets and collects newly created groups.
		this.groupId = getArguments().getString("group_id");
		this.groups = (GroupList) getArguments().getSerializable("groups");
	}

	private View previewButton;

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		getTitleBar().setTitle(this.getArguments().getString("group_name"));
		getTitleBar().setRightText("编辑", editClickListener);
		// The manager is the hosting activity's custom system service. The two listeners added
		// here are removed again in onDestroyImpl.
		dataManager = (HomeworkRepository) getActivity().getSystemService(
				"com.knownbox.teacher_makehomework");
		dataManager.getListenerGroup().addQuestionListener(dataChangeListener);
		dataManager.getListenerGroup().addQuestionListener(dataRemoveListener);
		return View.inflate(getActivity(), R.layout.fragment_homework_list,
				null);
	}

	private HomeworkRepository dataManager;

	@Override
	public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
		super.onViewCreatedImpl(contentView, savedInstanceState);
		listView = (LoadMoreListView) contentView
				.findViewById(R.id.homework_list);
		refreshLayout = (SwipeRefreshLayout) contentView
				.findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(refreshListener);
		refreshLayout.setColorSchemeColors(getResources().getColor(
				R.color.button_blue));

		selectedBar = contentView.findViewById(R.id.selected_bar);
		// The selected bar, the batch edit text and the bottom bar share one listener, which
		// dispatches on the clicked view.
		selectedBar.setOnClickListener(selectionBarClickListener);
		selectedCountText = (TextView) contentView
				.findViewById(R.id.selected_count);
		totalCountText = (TextView) contentView
				.findViewById(R.id.selected_total_count);

		headerView = contentView.findViewById(R.id.header_layout);
		batchEditText = (TextView) contentView
				.findViewById(R.id.batch_edit_text);
		batchEditText.setOnClickListener(selectionBarClickListener);
		bottomBar = contentView.findViewById(R.id.bottom_bar);
		bottomBar.setOnClickListener(selectionBarClickListener);

		adapter = new QuestionListAdapter(getActivity());
		adapter.setGroupName(getArguments()
				.getString("group_name"));
		adapter.setGroupId(groupId);
		adapter.setCallbacks(null, this);
		adapter.setChangeListener(itemChangeListener);
		listView.setAdapter(adapter);
		listView.setOnLastItemVisibleListener(loadMoreListener);
		previewButton = contentView.findViewById(R.id.preview_button);
		previewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPreview();
			}
		});
		// The badge is set from the repository's current questions before any page arrives.
		updateSelectedBadge();
		requestPage(LOAD_INITIAL);
	}

	/**
	 * Runs after task 4 returns. The new group is added locally so later move dialogs list it, and
	 * the current selection is moved into it at once with task 2.
	 */
	private void addGroup(AssignGroup group) {
		groups.list.add(group);
		moveSelectedTo(group.id);
	}

	private GroupList groups;

	private View bottomBar;

	/**
	 * Accepts a non-empty name of at most 16 characters. For example, "Unit 3" (6 characters)
	 * starts task 4, while a 17-character name only shows the error toast.
	 */
	private void createGroup(String name) {
		if (!TextUtils.isEmpty(name) && name.length() <= 16) {
			loadData(4, 2, name);
		} else {
			ToastUtils.postShortToast(getActivity(), "名称错误");
		}
	}

	Dialog dialog;

	View headerView;

	/**
	 * Collects the ids of the adapter's selected questions and sends task 2 with this group as the
	 * source and dest as the target. With nothing selected it only shows a toast.
	 */
	private void moveSelectedTo(String dest) {
		List<QuestionItem> ids = adapter.getSelected();
		if (ids.size() > 0) {
			List<String> ids2 = new ArrayList<String>();
			for (QuestionItem q : ids) {
				ids2.add(q.id);
			}
			loadData(2, 2, groupId, dest, ids2);
		} else {
			ToastUtils.postShortToast(getActivity(), "请选择题目");
		}
	}

	private View.OnClickListener editClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Shows or hides the batch edit bar
			headerView.setVisibility(headerView.getVisibility() == View.VISIBLE
					? View.GONE : View.VISIBLE);
		}
	};

	/**
	 * Opens the photo question screen with no arguments.
	 */
	final void openPhotoQuestion() {
		AssignPhotoQuestionFragment fragment = (AssignPhotoQuestionFragment) Fragment
				.instantiate(getActivity(),
						AssignPhotoQuestionFragment.class.getName(), null);
		navigateTo(fragment);
	}

	/**
	 * Task 3 receives the current group id and then the id list, and deletes those questions
	 * from the group.
	 */
	final void assignSelected() {
		List<QuestionItem> ids = adapter.getSelected();
		if (ids.size() > 0) {
			List<String> ids2 = new ArrayList<String>();
			for (QuestionItem q : ids) {
				ids2.add(q.id);
			}
			loadData(3, 2, groupId, ids2);
		} else {
			ToastUtils.postShortToast(getActivity(), "请选择题目");
		}
	}

	/**
	 * Any open dialog is closed first, so the dialog field holds one dialog at a time. Deletion
	 * starts only when the button with index 0 of the confirm dialog is pressed.
	 */
	final void deleteSelected() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		List<QuestionItem> selected = adapter.getSelected();
		if (selected.size() <= 0) {
			ToastUtils.postShortToast(getActivity(), "请选择题目");
		} else {
			dialog = DialogHelper2.createConfirmDialog(getActivity(), "删除题目", "确定",
					"取消", "是否删除选中的收藏题目?", new DialogHelper2.DialogButtonListener() {

						@Override
						public void onButtonClick(Dialog d, int which) {
							d.dismiss(); if (which == 0) assignSelected();
						}
					});
			dialog.show();
		}
	}

	/**
	 * Lists the target groups, then passes the choice to moveSelectedTo or, for the last entry, to
	 * the create-group dialog.
	 */
	final void moveSelected() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		List<QuestionItem> selected = adapter.getSelected();
		if (selected.size() <= 0) {
			ToastUtils.postShortToast(getActivity(), "请选择题目");
		} else {
			// Every group except the current one is a possible target
			final List<AssignGroup> assignGroups = new ArrayList<AssignGroup>();
			if(!groups.defaultGroup.id.equals(groupId)){
				assignGroups.add(groups.defaultGroup);
			}
			for (AssignGroup g : groups.list) {
				if(g.id.equals(groupId))continue;
				assignGroups.add(g);
			}

			final List<DialogItem> items = new ArrayList<DialogItem>();
			for (AssignGroup g : assignGroups) {
				items.add(new DialogItem(g.name, ""));
			}

			// The create entry goes last, so every other position indexes assignGroups directly.
			// With a default group plus groups A and B, and A open, the items are default, B,
			// create; pos 1 moves to B and pos 2 opens the create dialog.
			items.add(new DialogItem("+ 新建分组", ""));
			dialog = DialogHelper2.createListDialog(getActivity(), "转移题目到", items,
					new android.widget.AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(android.widget.AdapterView<?> parent, View view, int pos, long id) {
							dialog.dismiss();
							if (pos == items.size() - 1) {
								showCreateGroupDialog();
							} else {
								AssignGroup group2 = assignGroups.get(pos);
								moveSelectedTo(group2.id);
							}
						}
					});
			dialog.show();
		}
	}

	/**
	 * The confirm callback trims the typed name and passes it to createGroup, while cancelling
	 * only dismisses. The name field is looked up through the dialog field, which this method has
	 * just set to the new dialog.
	 */
	final void showCreateGroupDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = DialogHelper2.createInputDialog(getActivity(), "新建分组", "确认", "取消",
				"组名称(2-16字符)", new DialogHelper2.ConfirmCallback() {
					@Override
					public void onConfirm(Dialog d, boolean confirmed, String text) {
						if (!confirmed) { d.dismiss(); return; }
						EditText textView = (EditText) dialog
								.findViewById(R.id.name_edit_text);
						String name = textView.getText().toString().trim();
						createGroup(name);
					}
				});
		// After 200 ms the name field takes focus and the soft keyboard is requested for it.
		HandlerUtils.postDelayed(new Runnable() {
			@Override
			public void run() {
				EditText editText = (EditText) dialog
						.findViewById(R.id.name_edit_text);
				editText.requestFocus();
				((InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE)).showSoftInput(editText,
						InputMethodManager.SHOW_IMPLICIT);
			}
		}, 200L);
	}

	private TextView selectedCountText;

	private View selectedBar;

	private View.OnClickListener selectionBarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == selectedBar) {
				openPreview();
			} else if (v == batchEditText) {
				moveSelected();
			} else if (v == bottomBar) {
				deleteSelected();
			}
		}
	};

	private TextView totalCountText;

	/**
	 * Counts the repository's questions, not the adapter's selection, and hides the bar when there
	 * are none. The null check covers calls made before onCreateViewImpl has fetched the
	 * repository.
	 */
	final void updateSelectedBadge() {
		if (dataManager == null)
			return;
		List<QuestionItem> selected = dataManager.getQuestions();
		if (selected == null || selected.isEmpty()) {
			selectedBar.setVisibility(View.GONE);
		} else {
			selectedBar.setVisibility(View.VISIBLE);
			selectedCountText.setText("" + selected.size());
		}
	}

	/**
	 * Shows the adapter's selection count in parentheses; three selected questions give "(3)". It
	 * does nothing before the adapter and label exist.
	 */
	final void updateCountLabel() {
		if (adapter != null && totalCountText != null) {
			totalCountText.setText("(" + adapter.getSelected().size() + ")");
		}
	}

	/**
	 * Preview needs at least one question in the repository; otherwise only a toast appears.
	 */
	final void openPreview() {
		if (dataManager.getQuestions() == null
				|| dataManager.getQuestions().size() == 0) {
			ToastUtils.postShortToast(getActivity(), "您还没有选择题目");
		} else {
			HomeworkPreviewFragment fragment = (HomeworkPreviewFragment) Fragment
					.instantiate(getActivity(),
							HomeworkPreviewFragment.class.getName(), null);
			navigateTo(fragment);
		}
	}

	/**
	 * Shared follow-up of moves, deletes and repository removals. The adapter reloads, the outside
	 * listener gets the current items, the label is recounted, and an empty list brings up the
	 * "暂无题目" view.
	 */
	private void refreshAfterTask() {
		if (adapter != null) {
			adapter.refresh();
		}
		if (listener != null) {
			listener.onQuestionsChanged(adapter != null ? adapter.getItems() : null);
		}
		updateCountLabel();
		if (adapter.getCount() == 0) {
			getEmptyView().showError("暂无题目");
		}
	}

	@Override
	public BaseResult onProcess(int taskId, int page, Object... objectList) {
		if (taskId == 1) {
			// A refresh or the first load starts again at page 0
			if (currentPage != null && page != REFRESH_TYPE) {
				// With pageCount 5, a pageIndex of 3 requests page 4. A pageIndex of 4 is the last
				// page, so the toast shows and no request is sent.
				if (currentPage.pageIndex == currentPage.pageCount - 1) {
					ToastUtils.postShortToast(getActivity(), "没有更多了");
					return null;
				} else {
					page = currentPage.pageIndex + 1;
				}
			} else {
				page = 0;
			}
			// Pages hold 20 questions; onGet uses the same size to decide whether more can follow.
			String url = ApiUrls.getHomeworkListUrl(LoginUserHelper.getToken(),
					(String) objectList[0], (String) objectList[1], difficulty,
					subjectId, page, 20);
			HomeworkListResult result = (HomeworkListResult) new ApiRequest()
					.get(url,
							new HomeworkListResult("", ""), 0L);
			// Only an available result replaces currentPage, so a failed request leaves the next
			// page index unchanged.
			if (result.isAvailable()) {
				currentPage = result;
				return result;
			}
		} else if (taskId == 3) {
			String url = ApiUrls.getDeleteQuestionsUrl(LoginUserHelper.getToken());
			// Body is group_id plus a questions array of ids. A JSONException is only logged, and
			// the body is sent with whatever was put so far.
			JSONObject json = new JSONObject();
			try {
				json.put("group_id", (String) objectList[0]);
				JSONArray array = new JSONArray();
				for (String id : (List<String>) objectList[1]) {
					array.put(id);
				}
				json.put("questions", array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String json2 = json.toString();
			if (TextUtils.isEmpty(json2)) {
				return null;
			}
			BaseResult result = new ApiRequest().post(
					 url, json2, new BaseResult());
			if (result.isAvailable()) {
				return result;
			}
		} else if (taskId == 2) {
			String url = ApiUrls.getMoveUrl(LoginUserHelper.getToken());
			// Body is group_id_from, group_id_to and the questions array, in the order
			// moveSelectedTo passed them.
			JSONObject json = new JSONObject();
			try {
				json.put("group_id_from", (String) objectList[0]);
				json.put("group_id_to", (String) objectList[1]);
				JSONArray array = new JSONArray();
				for (String id : (List<String>) objectList[2]) {
					array.put(id);
				}
				json.put("questions", array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String json2 = json.toString();
			if (TextUtils.isEmpty(json2)) {
				return null;
			}
			BaseResult result = new ApiRequest().post(
					 url, json2, new BaseResult());
			if (result.isAvailable()) {
				return result;
			}
		} else if (taskId == 4) {
			// The name goes both into the URL and into the JSON body.
			String url = ApiUrls.getCreateGroupUrl(LoginUserHelper.getToken(),
					(String) objectList[0]);
			JSONObject json = new JSONObject();
			try {
				json.put("name", (String) objectList[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String json2 = json.toString();
			if (TextUtils.isEmpty(json2)) {
				return null;
			}
			AssignGroup result = (AssignGroup) new ApiRequest().post(
					 url, json2, new AssignGroup());
			// The local name is copied onto the result, so addGroup stores the group under the
			// typed name. The result is returned without an availability check.
			result.name = (String) objectList[0];
			return result;
		}
		return null;
	}

	@Override
	public void onGet(int taskId, int page, BaseResult result) {
		super.onGet(taskId, page, result);
		hideLoading();
		if (taskId == 1) {
			// A null or empty result shows the empty view, on later pages as well as on the first.
			if (result != null && ((HomeworkListResult) result).items != null
					&& ((HomeworkListResult) result).items.size() > 0) {
				// onProcess set currentPage to this same result, so index 0 means a fresh list and
				// any other index appends.
				if (currentPage.pageIndex == 0) {
					adapter.setItems(((HomeworkListResult) result).items);
				} else {
					adapter.appendItems(((HomeworkListResult) result).items);
				}
				// A page with fewer than 20 items is treated as the last one and hides the loading
				// footer.
				if (((HomeworkListResult) result).items.size() < 20) {
					listView.setLoadingFootVisible(false);
				} else {
					listView.setLoadingFootVisible(true);
				}
				// Ends the loading state that onPreAction set for LOAD_MORE.
				listView.setLoadStatus(false);
			} else {
				getEmptyView().showError("暂无题目");
			}
		} else if (taskId == 3) {
			refreshAfterTask();
		} else if (taskId == 2) {
			refreshAfterTask();
		} else if (taskId == 4) {
			addGroup((AssignGroup) result);
		}
		// The spinner stops after every task, not only after page loads.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onPreAction(int taskId, int page) {
		super.onPreAction(taskId, page);
		if (taskId == 1) {
			if (page == LOAD_MORE) {
				listView.setLoadStatus(true);
			} else {
				if (!refreshLayout.isRefreshing()) {
					if (currentPage == null) {
						getEmptyView().showEmpty();
					} else {
						getEmptyView().showNoNetwork();
					}
				}
			}
		} else {
			getEmptyView().showNoNetwork();
		}
	}

	@Override
	public void onFail(int taskId, int page, BaseResult result) {
		super.onFail(taskId, page, result);
		refreshLayout.setRefreshing(false);
		listView.setLoadingFootVisible(false);
		if (taskId == 1) {
			if (currentPage == null) {
				getEmptyView().showError("获取题目失败");
			} else {
				hideLoading();
				Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_LONG).show();
			}
		} else {
			hideLoading();
			Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onDestroyImpl() {
		// Both repository listeners are removed here, so the repository no longer calls into this
		// fragment after it is destroyed.
		super.onDestroyImpl();
		if (dataManager != null) {
			dataManager.getListenerGroup().removeQuestionListener(dataChangeListener);
			dataManager.getListenerGroup()
					.removeQuestionListener(dataRemoveListener);
		}
	}
}
