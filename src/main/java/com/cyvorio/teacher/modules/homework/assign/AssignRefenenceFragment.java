/*
 * Shows the section tree of the teaching aid whose id and name are stored in preferences, and
 * opens the question list of a chosen section. The first load sends task 3 and, once that succeeds
 * or fails, sends task 2 for the same id; pull-to-refresh and a change made in the settings screen
 * send task 2 alone. Tapping a node with children opens a picker dialog, one level at a time,
 * until a node without children is reached.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.KnowledgeNode;
import com.cyvorio.teacher.base.bean.SectionList;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.homework.HomeworkWebListFragment;
import com.cyvorio.teacher.modules.homework.adapter.KnowledgeAdapter;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.cyvorio.teacher.modules.homework.services.OnAssistChangedListener;

import java.util.HashMap;

public class AssignRefenenceFragment extends BaseAssignPageFragment {

	private RelativeLayout headerLayout2;

	private TextView assistNameText;

	private SwipeRefreshLayout refreshLayout;

	private ListView sectionList;

	KnowledgeAdapter adapter;

	/**
	 * Pull-to-refresh reloads through task 2 only.
	 */
	private OnRefreshListener refreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh() {
			loadAssistInfo(false);
		}
	};

	/**
	 * Holds the open picker dialog, so a new level can dismiss the previous one and
	 * openSectionList can close it.
	 */
	private Dialog dialog;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			KnowledgeNode node2 = adapter.getItem(position);
			if (node2.children == null || node2.children.size() == 0) {
				openSectionList(node2);
			} else {
				showSectionPicker(node2);
			}
		}
	};

	/**
	 * Lists the children of node. Picking one either opens it, if it has no children, or shows
	 * another picker for it, so a tree of any depth is walked one dialog per level.
	 */
	private void showSectionPicker(final KnowledgeNode node) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (node.children == null || node.children.size() == 0) {
			Toast.makeText(getActivity(), "暂无题目", Toast.LENGTH_LONG).show();
		} else {
			dialog = DialogHelper2.createListDialog(getActivity(), node.title,
					node.children, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
							dialog.dismiss();
							KnowledgeNode node2 = (KnowledgeNode) node.children
									.get(pos);
							if (node2.children == null || node2.children.size() == 0) {
								openSectionList(node2);
							} else {
								showSectionPicker(node2);
							}
						}
					});
			dialog.show();
		}
	}

	/**
	 * A node with questionCount 0 only shows a toast. Otherwise the list screen gets mChooseType
	 * 0, the stored aid id, the node id as sectionId and its title. Any open dialog is closed
	 * either way, and nothing happens once the fragment has no activity.
	 */
	private void openSectionList(KnowledgeNode node) {
		if (getActivity() != null) {
			if (node.questionCount != 0) {
				Bundle args = new Bundle();
				args.putInt("mChooseType", 0);
				args.putString("assistId", PreferenceUtils.getString("assistValue"));
				args.putString("sectionId", node.id);
				args.putString("title", node.title);
				HomeworkWebListFragment fragment = (HomeworkWebListFragment) Fragment
						.instantiate(getActivity(),
								HomeworkWebListFragment.class.getName(), args);
				navigateTo(fragment);
			} else {
				Toast.makeText(getActivity(), "暂无题目", Toast.LENGTH_LONG).show();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Empty state with a button that opens the aid settings. It is used when no aid is chosen or
	 * the sections cannot be shown.
	 */
	private void showEmptyHint(String text) {
		getEmptyView().showEmpty(R.drawable.default_icon_book, text, null, "选择教辅",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						chooseAssist();
					}
				});
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.fragment_list_assist, null);
	}

	@Override
	public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
		super.onViewCreatedImpl(contentView, savedInstanceState);
		headerLayout2 = (RelativeLayout) contentView
				.findViewById(R.id.header_layout2);
		assistNameText = (TextView) contentView
				.findViewById(R.id.assist_name_text);
		sectionList = (ListView) contentView.findViewById(R.id.assist_list);
		adapter = new KnowledgeAdapter(getActivity());
		sectionList.setAdapter(adapter);
		sectionList.setOnItemClickListener(itemClickListener);
		refreshLayout = (SwipeRefreshLayout) contentView
				.findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(refreshListener);
		refreshLayout.setColorSchemeColors(getResources().getColor(
				R.color.button_blue));

		headerLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseAssist();
			}
		});

		loadAssistInfo(true);
	}

	/**
	 * When the settings screen reports a change, the sections reload through task 2 with the newly
	 * stored id.
	 */
	final void chooseAssist() {
		AssignSettingFragment fragment = (AssignSettingFragment) Fragment
				.instantiate(getActivity(),
						AssignSettingFragment.class.getName(), null);
		fragment.setListener(new OnAssistChangedListener(){
			@Override
			public void onAssistChanged() {
				loadAssistInfo(false);
			}
		});
		navigateTo(fragment);
	}

	/**
	 * The name label changes only for a non-empty stored name. Without a stored id no request is
	 * made and the empty hint asks for a choice. The first flag picks task 3 over task 2.
	 */
	public void loadAssistInfo(boolean first) {
		try {
			String id = PreferenceUtils.getString("assistValue");
			String name = PreferenceUtils.getString("assistName");
			if (!TextUtils.isEmpty(name)) {
				assistNameText.setText(name);
			}
			if (!TextUtils.isEmpty(id)) {
				if (first)
					loadData(3, 2, id);
				else
					loadData(2, 2, id);
			} else {
				showEmptyHint("还没有选择教辅呢~");
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}

	@Override
	public BaseResult onProcess(int taskId, int page, Object... objectList) {
		// Task 3 calls get without the extra argument, while task 2 passes -1L as the third
		// argument. Both return the response unchecked and leave the check to onGet.
		if (taskId == 3) {
			String url = ApiUrls.getSectionListUrl(LoginUserHelper.getToken(), (String)objectList[0]);
			SectionList result = (SectionList) new ApiRequest().get(url, new SectionList());
			return result;
		}

		else if (taskId == 2){
			String url = ApiUrls.getSectionListUrl(LoginUserHelper.getToken(), (String)objectList[0]);
			SectionList result = (SectionList) new ApiRequest().get(url, new SectionList(), -1L);
			return result;
		}

		return null;
	}

	@Override
	public void onGet(int taskId, int page, BaseResult result) {
		super.onGet(taskId, page, result);
		hideLoading();
		refreshLayout.setRefreshing(false);

		// The first load is followed by a second request
		if (taskId == 3)
			loadAssistInfo(false);

		// Whichever request answers, a missing or unavailable result shows the failure hint, and
		// an empty section list shows "暂无章节".
		if (result == null || !result.isAvailable()) {
			showEmptyHint("获取章节失败");
		} else {
			if (((SectionList) result).sections.size() == 0) {
				showEmptyHint("暂无章节");
			} else {
				adapter.setItems(((SectionList) result).sections);
			}
		}
	}

	@Override
	public void onPreAction(int taskId, int page) {
		super.onPreAction(taskId, page);
		// The empty view's default state appears only when the pull-to-refresh spinner is not
		// already showing progress.
		if (!refreshLayout.isRefreshing()) {
			getEmptyView().showEmpty();
		}
	}

	@Override
	public void onFail(int taskId, int page, BaseResult result) {
		if (taskId == 2) {
			hideLoading();
			showEmptyHint("获取章节失败");
		}
		else if (taskId == 3){
			loadAssistInfo(false);
		}
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
	}
}
