/*
 * Shows a read-only detail page titled "题目详情" for a question being corrected: its content, the
 * correct answer, the analysis and its voice recordings. Unlike AnswerQuestionSummaryFragment, it
 * makes no request. Everything comes from the "answerItem" and "answers" arguments read in
 * onCreateImpl, and loadContent dereferences answerInfo without a null check. Recording through
 * RecorderFragment updates both the displayed list and answerInfo.recorders. Teardown destroys the
 * WebViews and unbinds the player bus.
 */
package com.cyvorio.teacher.modules.homework.correct;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.service.player.PlayerBus;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.HomeworkAnswers;
import com.cyvorio.teacher.base.bean.UserAccount;
import com.cyvorio.teacher.base.database.bean.HomeworkInfo;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.cyvorio.teacher.modules.homework.RecorderFragment;
import com.cyvorio.teacher.widgets.PreviewerWebView;
import com.cyvorio.teacher.widgets.RecorderFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看原题的fragment
 */
public class CorrectOriginalQuestionFrament extends BaseCorrectPageFragment{
    private PreviewerWebView questionWebView;
    private WebView resultWebView;
    private WebView analyzeWebView;
    private LinearLayout resultLayout;
    private LinearLayout analyzeLayout;

    private RecorderFlowLayout recorderLayout;
    private TextView addVoiceView;
    private View voiceAnalyzeLayout;
    private HomeworkAnswers answerInfo;
    private PlayerBus playerBus;
    private RecorderChangeListener recorderListener;
    private HomeworkInfo answerItem;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Sliding is switched off for this page before the arguments are read.
        setSlideable(false);
        playerBus = (PlayerBus) getActivity().getSystemService(
                "player_bus");
        // answerItem is what getAnswerItem returns to openEditPage. answerInfo must be non-null
        // because loadContent and openRecorder both read it.
        answerItem = (HomeworkInfo) getArguments().getSerializable("answerItem");
        answerInfo = (HomeworkAnswers) getArguments().getSerializable("answers");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_correct_originalquestion, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBarView().setTitle("题目详情");
        getUIFragmentHelper().getTitleBarView().setBackBtnDrawable(R.drawable.answer_correct_single_close);
        questionWebView = (PreviewerWebView) view.findViewById(R.id.answer_correct_summary_questiontxt);
        resultWebView = (WebView) view.findViewById(R.id.answer_correct_summary_result);
        analyzeWebView = (WebView) view.findViewById(R.id.answer_correct_summary_analyize);
        resultLayout = (LinearLayout) view.findViewById(R.id.answer_correct_summary_result_layout);
        analyzeLayout = (LinearLayout) view.findViewById(R.id.answer_correct_summary_analyize_layout);
        recorderLayout = (RecorderFlowLayout) view.findViewById(R.id.answer_correct_summary_analyize_voice_layout);
        addVoiceView = (TextView) view.findViewById(R.id.answer_correct_summary_analyize_voice_add);
        voiceAnalyzeLayout = view
                .findViewById(R.id.answer_correct_summary_voice_analyize_layout);
        addVoiceView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openRecorder();
            }
        });
        recorderLayout.setDeleteViewVisible(false);
        recorderLayout.bindAudioController(playerBus);
        // Visibility set here is overwritten by refreshVoiceButton two lines later. For example, a
        // non-null but empty recorders list is first made VISIBLE and then set to GONE, because
        // the final state depends only on the recorder count.
        if (answerInfo != null && answerInfo.recorders != null) {
            List<UserAccount> recorders = new ArrayList<UserAccount>();
            recorders.addAll(answerInfo.recorders);
            setRecorders(recorders);
            voiceAnalyzeLayout.setVisibility(View.VISIBLE);
        }else{
            voiceAnalyzeLayout.setVisibility(View.GONE);
        }
        refreshVoiceButton();
        addVoiceView.setVisibility(View.VISIBLE);
        // Content loads after all view lookups, because loadContent writes into those views.
        loadContent();
    }

    /**
     * Covers fewer sections than the summary, with no section name or knowledge labels. An empty
     * answer hides its layout, while an empty analysis shows placeholder text instead.
     */
    private void loadContent(){
        //展示结果
        EmailValidator.loadHtml(questionWebView, answerInfo.questionContent);
        if (!TextUtils.isEmpty(answerInfo.rightAnswer)) {
            EmailValidator.loadHtml(resultWebView, answerInfo.rightAnswer);
        }
        else {
            resultLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(answerInfo.analysis)) {
            EmailValidator.loadHtml(analyzeWebView, answerInfo.analysis);
        }
        else {
            EmailValidator.loadHtml(analyzeWebView, "暂无文字解析");
        }
        // The previewer receives the fragment after its HTML has been handed over.
        questionWebView.setFragment(this);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // The question view is destroyed in place. The answer and analysis views are first removed
        // from their layouts.
        if (questionWebView != null) {
            questionWebView.destroy();
        }
        if (resultWebView != null) {
            resultLayout.removeView(resultWebView);
            resultWebView.destroy();
        }
        if (analyzeWebView != null) {
            analyzeLayout.removeView(analyzeWebView);
            analyzeWebView.destroy();
        }
        if (playerBus != null && recorderLayout != null) {
            recorderLayout.unbindAudioController();
        }
    }

    /**
     * Same flow as the summary page, but the question id always comes from answerInfo.
     */
    private void openRecorder()
    {
        Bundle args = new Bundle();
        if (recorderLayout.getRecorders() != null)
        {
            ArrayList<UserAccount> userAccounts = new ArrayList<UserAccount>();
            // The cast assumes getRecorders returns an ArrayList.
            userAccounts.addAll((ArrayList<UserAccount>) recorderLayout.getRecorders());
            args.putSerializable("recorders", userAccounts);
        }
        args.putString("question_id",
                answerInfo.questionId);
        RecorderFragment recoderfragment = (RecorderFragment) RecorderFragment
                .instantiate(getActivity(), RecorderFragment.class.getName(), args);
        recoderfragment.setRecorderCallback(new RecorderFragment.RecorderCallback()
        {
            @Override
            public void onRecordFinished(boolean success, List<UserAccount> recorders)
            {
                if (success)
                {
                    setRecorders(recorders);
                    // Storing the list keeps answerInfo matching what the recorder layout shows.
                    // The cast requires the callback to deliver an ArrayList.
                    answerInfo.recorders = (ArrayList<UserAccount>) recorders;
                    if (recorderListener != null)
                    {
                        recorderListener.onRecordersChanged((ArrayList<UserAccount>) recorders);
                    }
                }
            }
        });

        navigateTo(recoderfragment);
    }

    /**
     * Relabels the button and shows or hides the voice section by recording count. One or more
     * recordings gives "编辑语音" with the edit icon; none gives "添加语音" with the add icon. Bounds must
     * be set because setCompoundDrawables uses them.
     */
    private void refreshVoiceButton()
    {
        Drawable drawable = getResources().getDrawable(R.drawable.bt_recorder_add);
        if (recorderLayout.getRecorders() != null && !recorderLayout.getRecorders().isEmpty())
        {
            addVoiceView.setText("编辑语音");
            drawable = getResources().getDrawable(R.drawable.bt_recorder_edit);
            voiceAnalyzeLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            voiceAnalyzeLayout.setVisibility(View.GONE);
            addVoiceView.setText("添加语音");
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        addVoiceView.setCompoundDrawables(drawable, null, null, null);
    }

    public void setRecorders(List<UserAccount> recorders)
    {
        recorderLayout.setRecorders(recorders);
        refreshVoiceButton();
    }

    @Override
    public HomeworkInfo getAnswerItem() {
        return answerItem;
    }

    /**
     * Meant to receive the new list after a successful recording. It is called only when
     * recorderListener is non-null.
     */
    public interface RecorderChangeListener
    {
        void onRecordersChanged(ArrayList<UserAccount> recorders);
    }

}
