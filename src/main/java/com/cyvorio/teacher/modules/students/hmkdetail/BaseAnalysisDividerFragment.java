/*
 * Builds the analysis layout: a WebView for the question stem above a container that holds the
 * answer view each subclass supplies through createAnswerView.
 */
package com.cyvorio.teacher.modules.students.hmkdetail;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.cyvorio.teacher.R;

public abstract class BaseAnalysisDividerFragment extends BaseAnalysisFragment {

	private WebView stemWebView;
	private LinearLayout answerContainer;
	
	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.layout_analysis_base, null);
		stemWebView = (WebView) view.findViewById(R.id.analysis_stem_webview);
		answerContainer = (LinearLayout) view.findViewById(R.id.analysis_answer_container);
		// This is called during view creation, so subclasses must not rely on state set up in
		// onViewCreatedImpl.
		View answerView = createAnswerView();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		answerContainer.addView(answerView, layoutParams);
		return view;
	}
	
	/**
	 * Returns the answer view, which is added full width with its own height.
	 */
	public abstract View createAnswerView();


	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);

	}

}
