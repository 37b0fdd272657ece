/*
 * Connects a hybrid web question list to native question handling. callMethod takes a method name
 * and positional string parameters from the web side, parses them to ints and routes to opening,
 * selecting, deleting or load-more handling. Each handler resolves the question from the adapter's
 * items, first by list position and then by searching for the key. The repository used for
 * selection comes from the app context in onCreateImpl, so it must have run before any selection
 * call.
 */
package com.cyvorio.teacher.modules.webactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.WebViewClient;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.modules.webactivity.HybirdWebListView;
import com.cyvorio.teacher.modules.webactivity.HybirdWebListView.JsonAdapter;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.homework.HomeworkContentInfoFragment;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class BaseQuestionListFragment extends BaseUIFragment {
	private int pageIndex = 0;
	public HomeworkRepository questionBox;
	private HybirdWebListView webListView;
	private JsonAdapter adapter;
	private boolean isLoading;

	private WebViewClient webViewClient = new QuestionWebViewClient(this);

	/**
	 * 点击题目显示题目的某些内容时调用
	 */
	private void openQuestion(int seletPos, String qkey) {
		QuestionItem selectedQuestion = getQuestion(seletPos);
		if (selectedQuestion == null) {
			selectedQuestion = findQuestion(qkey);
		}

		if (selectedQuestion==null||!qkey.equals(selectedQuestion.id)) {
			selectedQuestion=findQuestion(qkey);
		}
		if (selectedQuestion != null) {
			openQuestionFragment(seletPos, selectedQuestion);
		}
	}

	public List<QuestionItem> getQuestionList() {
		// The adapter's items are cast unchecked to QuestionItem. Null when there is no adapter,
		// which findQuestion treats as no match.
		return adapter != null ? (List<QuestionItem>) adapter.getItems() : null;
	}

	public void finishLoading() {
		isLoading = false;
	}

	public void onQuestionDeleted(int position, int deletePos, String qkey) {

	}

	public void openQuestionFragment(int index, QuestionItem question) {
		Bundle args = new Bundle();
		args.putSerializable("question", question);
		args.putInt("index", index);

		// The bundle becomes the new fragment's arguments, and the listener is built with the same
		// question passed in.
		HomeworkContentInfoFragment questionFragment = (HomeworkContentInfoFragment) Fragment
				.instantiate(getActivity(),
						HomeworkContentInfoFragment.class.getName(), args);
		questionFragment
				.setOnQuestionChangeListener(new OnQuestionChangeListener(this, question));
		navigateTo(questionFragment);
	}

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		// The cast assumes the app context returns a HomeworkRepository for this service name.
		questionBox = (HomeworkRepository) BaseApp.getAppContext().getSystemService(
				"com.knownbox.teacher_makehomework");
	}

	public void callMethod(String methodName, BasicNameValuePair... paramsPairs) {
		com.solsabex.framework.log.Logger.debug("onCallMethod..", methodName);
		// Names must match exactly, and unknown names are ignored. Parameters are positional: [0]
		// list position, [1] question key, [2] selection flag or delete position. Too few pairs
		// throw ArrayIndexOutOfBoundsException, and non-numeric values throw
		// NumberFormatException.
		if ("getMore".equals(methodName)) {
			loadMore();
		} else if ("onOpenQuestion".equals(methodName)) {
			String seletPos = paramsPairs[0].getValue();
			String qkey = paramsPairs[1].getValue();
			openQuestion(Integer.parseInt(seletPos), qkey);
		} else if ("onSelectQuestion".equals(methodName)) {
			String seletPos = paramsPairs[0].getValue();
			String qkey = paramsPairs[1].getValue();
			String isSele = paramsPairs[2].getValue();
			updateQuestionBox(Integer.parseInt(seletPos),
					Integer.parseInt(isSele), qkey);
		} else if ("onDeleteQuestion".equals(methodName)) {
			String seletPos = paramsPairs[0].getValue();
			String qkey = paramsPairs[1].getValue();
			String delPos = paramsPairs[2].getValue();
			onQuestionDeleted(Integer.parseInt(seletPos),
					Integer.parseInt(delPos), qkey);
		} else if ("loadMoreFinish".equals(methodName)) {
			onLoadMoreFinish();
		}
	}

	public QuestionItem getQuestion(int position) {
		// Only the upper bound is checked. With count 3, position 3 yields null, but a negative
		// position still reaches getItem.
		return adapter != null && (adapter.getCount() > position) ? ((QuestionItem) adapter
				.getItem(position)) : null;
	}

	public void loadMore() {

	}

	public void onLoadMoreFinish() {

	}

	public void startLoading() {
		isLoading = true;
	}

	/**
	 * index is the list index and selected the selection flag. Only 1 adds the question to the
	 * box; any other value removes it.
	 */
	public void updateQuestionBox(int index, int selected, String qkey) {
		com.solsabex.framework.log.Logger.debug("addOrRemoveQuestionBox..", "" + index);
		QuestionItem selectedQuestion = getQuestion(index);
		if (selectedQuestion == null || !qkey.equals(selectedQuestion.id)) {
			selectedQuestion = findQuestion(qkey);
		}
		if (selectedQuestion != null) {
			// A flag of "1" adds the question, and "0" or any other number removes it.
			boolean addSelectQuestion = selected == 1;
			if (addSelectQuestion) {
				questionBox.addQuestionWithId("", selectedQuestion);
			} else {
				questionBox.removeQuestion(selectedQuestion);
			}
			com.solsabex.framework.log.Logger.debug("addOrRemoveQuestionBox..", "sucess");
		}
	}

	public QuestionItem findQuestion(String qkey) {
		List<QuestionItem> questions = getQuestionList();
		if (questions == null) {
			return null;
		}
		for (int i = 0; i < questions.size(); i++) {
			QuestionItem question = questions.get(i);
			// Linear scan that returns the first item whose id equals the key.
			if (qkey.equals(question.id)) {
				return question;
			}
		}
		return null;
	}

	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		// Clearing the adapter makes getQuestion and getQuestionList return null after
		// destruction.
		if (adapter != null) {
			adapter = null;
		}
		if (webListView != null) {
			webListView.destroy();
		}
	}
}
