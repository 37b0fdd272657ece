/*
 * Shows one question for analysis by reading the serialized QuestionItem from the arguments,
 * rendering its content in a PreviewerWebView and embedding a child answer fragment below it. When
 * the "type" argument is "student", the question type picks one of three student answer fragments;
 * otherwise an AnalyizeAnswerFragment is used. The child receives this fragment's full argument
 * bundle and its inherited result listener. Audio in the question web view is stopped whenever
 * visibility changes or the fragment pauses.
 */
package com.cyvorio.teacher.modules.homework;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.cyvorio.teacher.modules.common.AnswerStyleHelper;
import com.cyvorio.teacher.modules.students.hmkdetail.StudentAnswerCompFragment;
import com.cyvorio.teacher.modules.students.hmkdetail.StudentAnswerNorFragment;
import com.cyvorio.teacher.modules.students.hmkdetail.StudentAnswerSpecFragment;
import com.cyvorio.teacher.widgets.PreviewerWebView;

@SuppressLint("NewApi")
public class AnalyizeSingleAnswerFragment extends BaseAnalyizeFragment {

    private PreviewerWebView questionWebView;
    private QuestionItem question;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        setTitleBarVisible(false);
        setTitleBarVisible(false);
        Bundle bd = getArguments();
        // The arguments must hold a QuestionItem under "questionItem"; onViewCreatedImpl and
        // loadAnswerFragment dereference it with no null check.
        question = (QuestionItem) bd.getSerializable("questionItem");
        View rootView = View.inflate(getActivity(), R.layout.layout_analyize_single_answer, null);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        questionWebView = (PreviewerWebView) view.findViewById(R.id.analyize_single_answer_questiontxt);
        EmailValidator.loadContent(questionWebView, question.content);
        questionWebView.setFragment(this);

        // Runs after the question is read and rendered, since the type switch needs
        // question.questionType.
        loadAnswerFragment();
    }

    private void loadAnswerFragment() {
        BaseAnalyizeFragment answerFragment;
        // With the literal first, a missing "type" argument compares as false and selects the
        // AnalyizeAnswerFragment branch instead of throwing.
        if ("student".equals(getArguments().get("type"))) {
            // For example questionType 8 gives StudentAnswerCompFragment, 12 gives
            // StudentAnswerSpecFragment and 3 falls to StudentAnswerNorFragment.
            switch (question.questionType) {
                case 2:
                case 8:
                case 9:
                    // Each branch casts to BaseAnalyizeFragment, so the chosen class must extend
                    // it or a ClassCastException is thrown here.
                    answerFragment = (BaseAnalyizeFragment) StudentAnswerCompFragment.newFragment(getActivity(),
                            StudentAnswerCompFragment.class, getArguments(),
                            BaseUIFragment.AnimType.ANIM_NONE);
                    break;
                case 5:
                case 6:
                case 7:
                case 12:
                case 13:
                    answerFragment = (BaseAnalyizeFragment) StudentAnswerSpecFragment.newFragment(getActivity(),
                            StudentAnswerSpecFragment.class, getArguments(),
                            BaseUIFragment.AnimType.ANIM_NONE);
                    break;
                default:
                    answerFragment = (BaseAnalyizeFragment) StudentAnswerNorFragment.newFragment(getActivity(),
                            StudentAnswerNorFragment.class, getArguments(),
                            BaseUIFragment.AnimType.ANIM_NONE);
                    break;
            }
        } else {
            answerFragment = (BaseAnalyizeFragment) AnalyizeAnswerFragment.newFragment(getActivity(),
                    AnalyizeAnswerFragment.class, getArguments(),
                    BaseUIFragment.AnimType.ANIM_NONE);
        }
        // Forwards the listener this fragment inherited, so it must already be set when the view
        // is created or the child gets null.
        answerFragment.setListener(listener);

        FragmentManager fm = getChildFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        // replace leaves only one child in the panel even if this runs again;
        // commitAllowingStateLoss still commits after state is saved, at the cost of the change
        // not being restored.
        ft.replace(R.id.analyize_single_answer_panel, answerFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Stops playback on both showing and hiding.
        stopMedia();
    }

    @Override
    public void stopMedia() {
        super.stopMedia();
        // The web view is still null if this runs before onViewCreatedImpl.
        if (questionWebView != null) {
            AnswerStyleHelper.callJavascript(questionWebView, "stopPlay");
            questionWebView.resetAudioState();
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        stopMedia();
    }
}
