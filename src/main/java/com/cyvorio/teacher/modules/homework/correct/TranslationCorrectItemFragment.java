/*
 * One page of the translation correction pager. It shows the question text, the student's answer
 * and a "<student name>的解答" title when the answer has been submitted. Otherwise it shows an error
 * in the empty view, with one message for an unsubmitted answer and another when no answer was
 * passed.
 */
package com.cyvorio.teacher.modules.homework.correct;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.CorrectResultBean;
import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.solsabex.framework.app.fragment.BaseUIFragment;

public class TranslationCorrectItemFragment extends BaseUIFragment {
	private AnswerItem answerItem;

	protected CorrectResultBean answerDetail;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		answerItem = (AnswerItem) getArguments().getSerializable(
				"answerItem");
		// The whole result arrives with the page's arguments but is not read by the view code in
		// this class.
		answerDetail = (CorrectResultBean) getArguments().getSerializable("answers");
	}

	@Override
	public void onViewCreatedImpl(View view,Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		// A missing answer and an unsubmitted answer lead to different error messages, and the
		// text views are filled only for a submitted answer.
		if (answerItem != null) {
			if (answerItem.isSubmitted()) {
				EmailValidator.setText((TextView) view.findViewById(R.id.question_content_view), answerItem.questionContent);
				EmailValidator.setText((TextView) view.findViewById(R.id.question_answer_view), answerItem.answer);

				TextView answerTitleView = (TextView) view.findViewById(R.id.answer_title_view);
				answerTitleView.setText(answerItem.studentName + "的解答");
			} else {
				getEmptyView().showError("还没有提交作业");
			}
		} else {
			getEmptyView().showError("暂无作业");
		}
	}

	@Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.correct_question_translation_item, null);
	}
}
