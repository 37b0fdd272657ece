/*
 * Shows the positive and negative comment labels on one student's composition answer, and lets the
 * teacher delete them or open the label library to add more. The question, homework and answer
 * arrive as arguments, and the labels are read from CompositionDataService's per-answer cache.
 * When that cache holds nothing, request id 1 fetches the labels and fills it. A delete goes
 * through a confirmation dialog and then request id 2; only after the server accepts it is the
 * label removed locally, both rows rebuilt and the service's label notifier fired. Every
 * notifyChanged on that notifier reaches dataListener, which re-reads both lists from the service.
 */
package com.cyvorio.teacher.modules.homework.correct;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.cyvorio.teacher.base.bean.CompositionCommentResult;
import com.cyvorio.teacher.base.bean.LabelItemBean;
import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.homework.services.AnswerListener;
import com.cyvorio.teacher.modules.homework.services.CompositionDataService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.cyvorio.teacher.modules.utils.DialogItem;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.widgets.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生评语页面
 *
 */
public class CompositionStudentLabelFragment extends BaseUIFragment implements
		View.OnClickListener {
	protected QuestionItem question;
	protected HomeworkItem homeworkItem;
	protected AnswerItem answerItem;
	private CompositionDataService compositionService;
	/**
	 * Last successful label response from request id 1; it stays null if the fetch fails or is
	 * never needed.
	 */
	private CompositionCommentResult labelResult;

	private FlowLayout positiveLabelLayout;
	private FlowLayout negativeLabelLayout;
	private View addLabelButton;
	/**
	 * 0 means the positive (teacher) row and 1 the negative (student) row. It records where the
	 * pending delete came from, so removeSelectedLabel knows which list to change when the
	 * asynchronous request returns.
	 */
	private int selectedListType = 0;

	/**
	 * Both lists are replaced by the service's lists in loadLabels; the empty initial lists only
	 * matter before the first load.
	 */
	private List positiveLabels = new ArrayList();
	private List negativeLabels = new ArrayList();
	/**
	 * The label whose delete request is in flight, set in prepareDelete and removed in
	 * removeSelectedLabel on success.
	 */
	private LabelItemBean selectedLabel = new LabelItemBean();

	/**
	 * Kept as a field so a dialog that is still open can be dismissed before a new one is built,
	 * and so the item click handler can close it.
	 */
	Dialog optionsDialog;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		// The activity supplies the shared composition service under this name; it holds the label
		// cache keyed by answerId.
		compositionService = (CompositionDataService) getActivity()
				.getSystemService("com.cyvorio.teacher_compositionservice");
		// All three arguments are read unconditionally; answerItem must be present because its
		// answerId is used in onViewCreatedImpl.
		question = (QuestionItem) getArguments().getSerializable("questionItem");
		homeworkItem = (HomeworkItem) getArguments().getSerializable(
				"homeworkItem");
		answerItem = (AnswerItem) getArguments().getSerializable(
				"answerItem");
		// Paired with removeListener in onDestroyImpl, so the service stops calling back into this
		// page after it is destroyed.
		compositionService.getLabelNotifier().addListener(dataListener);

	}

	@Override
	public void onViewCreatedImpl(View view,
			Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		positiveLabelLayout = (FlowLayout) view
				.findViewById(com.cyvorio.teacher.R.id.right_label_layout);
		negativeLabelLayout = (FlowLayout) view
				.findViewById(com.cyvorio.teacher.R.id.error_label_layout);
		addLabelButton = view
				.findViewById(com.cyvorio.teacher.R.id.label_add_btn);
		addLabelButton.setOnClickListener(this);

		// && binds tighter than ||, so this reads as "student labels non-empty OR teacher labels
		// non-empty". For example, an empty student list and two teacher labels take the cached
		// path, and only two null or empty lists trigger a fetch.
		if (compositionService.getAnswerStudentLabels(answerItem.answerId) != null
				&& compositionService.getAnswerStudentLabels(answerItem.answerId).size() > 0
				|| compositionService.getAnswerTeacherLabels(answerItem.answerId) != null
				&& compositionService.getAnswerTeacherLabels(answerItem.answerId).size() > 0) {
			loadLabels();
		} else {
			// Request id 1 is built in onProcess and its result handled in onGet.
			loadData(1, 1);
		}
	}

	@Override
	public List getMenuItems() {
		List sortOptions = new ArrayList();
		// The only option has empty text; choosing it closes the page through onMenuItemClick.
		sortOptions.add(new ShareMenuItem(0, 2130837628, ""));
		return sortOptions;
	}

	@Override
	public void onMenuItemClick(ShareMenuItem dialogItem) {
		super.onMenuItemClick(dialogItem);
		finish();
	}

	@Override
	public void onPreAction(int statusCode, int status) {
		super.onPreAction(statusCode, status);
		// Status code 1 shows the plain empty view; any other code shows the no-network view.
		if (statusCode == 1) {
			getEmptyView().showEmpty();
		} else {
			getEmptyView().showNoNetwork();
		}
	}

	@Override
	public void onFail(int code, int status, BaseResult error) {
		super.onFail(code, status, error);
	}

	@Override
	public BaseResult onProcess(int id, int status, Object... attrArgs) {
		BaseResult ret = null;
		if (id == 1) {
			String uri = ApiUrls.getCompositionLabelsUrl(
					LoginUserHelper.getToken(),
					answerItem.answerId);
			ret = new ApiRequest().get(uri,
					new CompositionCommentResult());
		} else if (id == 2) {
			// attrArgs carries the label id and then the answer id, in the order prepareDelete
			// passes them to loadData.
			String uri = ApiUrls.getDeleteLabelUrl(LoginUserHelper.getToken(), (String) attrArgs[0],
					(String) attrArgs[1]);
			ret = new ApiRequest().get(uri,
					new BaseResult());
		}
		return ret;
	}

	@Override
	public void onGet(int id, int status, BaseResult response) {
		super.onGet(id, status, response);
		hideLoading();
		if (id == 1) {
			// An unavailable response is ignored, so the rows keep whatever they showed before.
			if (response.isAvailable()) {
				labelResult = (CompositionCommentResult) response;
				// Results are stored in the service by answerId, so reopening this page takes the
				// cached path at the onViewCreatedImpl check instead of fetching again.
				compositionService.setAnswerStudentLabels(answerItem.answerId, labelResult.errorLabels);
				compositionService.setAnswerTeacherLabels(answerItem.answerId, labelResult.rightLabels);

				loadLabels();
			}
		} else if (id == 2) {
			if (response.isAvailable()) {
				// The local list changes only after the server accepts the delete; on failure both
				// rows stay as they are.
				removeSelectedLabel();
				Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		getTitleBar().setTitle("作文评语");
		hideLoading();
		return View.inflate(getActivity(),
				com.cyvorio.teacher.R.layout.composition_label_fragment, null);
	}

	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		compositionService.getLabelNotifier().removeListener(dataListener);
	}

	/**
	 * The clicked label view's tag must hold its Integer index in the matching list, because that
	 * index picks the label in prepareDelete.
	 */
	private void showDeleteMenu(int listType, View view) {
		if (optionsDialog != null && optionsDialog.isShowing()) {
			optionsDialog.dismiss();
		}
		selectedListType = listType;
		final int position = (Integer) view.getTag();
		List dialogItems = new ArrayList();
		dialogItems.add(new DialogItem("删除", ""));
		dialogItems.add(new DialogItem("取消", ""));
		optionsDialog = DialogHelper2.createListDialog(getActivity(), "删除评语", dialogItems,
				new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(android.widget.AdapterView<?> parent, View view, int index,
							long id) {
						optionsDialog.dismiss();
						// Index 0 is the delete entry; choosing cancel (index 1) only dismisses
						// the dialog.
						if (index == 0) {
							prepareDelete(listType, position);
						}
					}
				});
		optionsDialog.show();
	}

	/**
	 * The position indexes whichever list was current when the menu opened. listType 0 reads
	 * positiveLabels and any other value reads negativeLabels.
	 */
	private void prepareDelete(int listType, int position) {
		LabelItemBean toRemoveItem;
		if (listType == 0) {
			toRemoveItem = (LabelItemBean) positiveLabels.get(position);
		} else {
			toRemoveItem = (LabelItemBean) negativeLabels.get(position);
		}
		selectedLabel = toRemoveItem;
		// The extra arguments become attrArgs in onProcess: labelId first, then answerId.
		loadData(2, 1, toRemoveItem.labelId, answerItem.answerId);

	}

	final void loadLabels() {
		// Student labels fill the negative row and teacher labels fill the positive row.
		negativeLabels = compositionService.getAnswerStudentLabels(answerItem.answerId);
		positiveLabels = compositionService.getAnswerTeacherLabels(answerItem.answerId);
		refreshLabelViews();
	}

	/**
	 * Each row is rebuilt only when its list is non-null; a null list leaves that layout as it
	 * was.
	 */
	private void refreshLabelViews() {
		if (positiveLabels != null) {
			List keywords = new ArrayList();
			for (LabelItemBean labelItem : (List<LabelItemBean>) positiveLabels) {
				keywords.add(labelItem.labelName);
			}
			ColorStateList textColor = getActivity().getResources()
					.getColorStateList(
							com.cyvorio.teacher.R.color.label_keyword_color);
			// Both rows use the same text size and color and differ only in background resource
			// and in the list type passed to showDeleteMenu.
			positiveLabelLayout.setLabels(getActivity(), keywords, 13, textColor,
					2130837562, null, null,
					new FlowLayout.OnItemClickListener() {

						@Override
						public void onItemClicked(int position, View v) {
							showDeleteMenu(0, v);
						}
					});
		}
		if (negativeLabels != null) {
			List keywords = new ArrayList();
			for (int i = 0; i < negativeLabels.size(); i++) {
				keywords.add(((LabelItemBean) negativeLabels.get(i)).labelName);
			}
			ColorStateList textColor = getActivity().getResources()
					.getColorStateList(
							com.cyvorio.teacher.R.color.label_keyword_color);
			negativeLabelLayout.setLabels(getActivity(), keywords, 13, textColor,
					2130837561, null, null,
					new FlowLayout.OnItemClickListener() {

						@Override
						public void onItemClicked(int position, View v) {
							showDeleteMenu(1, v);
						}
					});
		}
	}

	/**
	 * List.remove(Object) finds the label through equals. notifyChanged then also reaches this
	 * page's own dataListener, which reloads both lists from the service.
	 */
	private void removeSelectedLabel() {
		if (selectedListType == 0) {
			positiveLabels.remove(selectedLabel);
		} else {
			negativeLabels.remove(selectedLabel);
		}
		refreshLabelViews();
		compositionService.getLabelNotifier().notifyChanged();

	}

	/**
	 * Registered with the service in onCreateImpl and removed in onDestroyImpl.
	 */
	AnswerListener dataListener = new AnswerListener() {

		@Override
		public void onDataChanged(List positiveItems, List negativeItems) {
			loadLabels();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.cyvorio.teacher.R.id.label_add_btn:
			openLabelLibrary();
			break;
		}
	}

	/**
	 * Passes the same three arguments on, so the library page works on the same question, homework
	 * and answer.
	 */
	private void openLabelLibrary() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("questionItem", question);
		bundle.putSerializable("homeworkItem", homeworkItem);
		bundle.putSerializable("answerItem", answerItem);
		CompositionLabelLibraryFragment labelFragment = (CompositionLabelLibraryFragment) Fragment
				.instantiate(getActivity(),
						CompositionLabelLibraryFragment.class.getName(), bundle);
		navigateTo(labelFragment);
	}
}
