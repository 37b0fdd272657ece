/*
 * Shows the full detail of one homework answer: the question, the correct answer, the written
 * analysis, the section name, knowledge labels and a list of voice recordings. Its data comes
 * either ready-made in the "answers" argument or, when that is absent, from a request keyed by
 * answerID that runs through onPreAction, onProcess and onGet. Both paths end in showAnswerDetail.
 * The add-voice button opens RecorderFragment, and a successful recording feeds back through
 * setRecorders, which also relabels the button. onDestroyImpl detaches and destroys the three
 * WebViews and unbinds the recorder list from the player bus.
 */
package com.cyvorio.teacher.modules.homework.correct;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.service.player.PlayerBus;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.HomeworkAnswers;
import com.cyvorio.teacher.base.bean.UserAccount;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.homework.RecorderFragment;
import com.cyvorio.teacher.widgets.FlowLayout;
import com.cyvorio.teacher.widgets.PreviewerWebView;
import com.cyvorio.teacher.widgets.RecorderFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Views are looked up in onViewCreatedImpl and released in onDestroyImpl. answerInfo is either
 * passed in or filled by onGet, and every rendering method reads it.
 */
public class AnswerQuestionSummaryFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    private PreviewerWebView questionWebView;
    private WebView resultWebView;
    private WebView analyzeWebView;
    private TextView sectionNameView;
    private FlowLayout knowledgeFlow;
    private LinearLayout frameLayout;
    private LinearLayout resultLayout;
    private LinearLayout analyzeLayout;
    private LinearLayout sectionNameLayout;
    private LinearLayout knowledgeLayout;

    private RecorderFlowLayout recorderLayout;
    private TextView addVoiceView;
    private View voiceAnalyzeLayout;
    private View closeView;
    private String questionId;
    private String answerId;
    private String questionType;
    private String homeworkId;
    private HomeworkAnswers answerInfo;
    private PlayerBus playerBus;
    private RecorderChangeListener recorderListener;
    private AnswerSummaryCaller summaryCaller;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // playerBus comes from the activity under a custom service name. It is bound to
        // recorderLayout in onViewCreatedImpl, and unbinding in onDestroyImpl only happens when it
        // is non-null.
        playerBus = (PlayerBus) getActivity().getSystemService(
                "player_bus");
        // answerInfo may be null here, and that decides whether onViewCreatedImpl renders at once
        // or requests the data. homeworkId and questionId are later placed into the
        // HomeworkAnswers passed to the request.
        answerInfo = (HomeworkAnswers) getArguments().getSerializable("answers");
        questionId = getArguments().getString("questionID");
        homeworkId = getArguments().getString("homeworkID");
        answerId = getArguments().getString("answerID");
        questionType = getArguments().getString("questionType");
        return View.inflate(getActivity(), R.layout.layout_answer_correct_summary, null);
    }

    @Override
    @SuppressLint("CutPasteId")
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        frameLayout = (LinearLayout) view.findViewById(R.id.framelayout);
        questionWebView = (PreviewerWebView) view.findViewById(R.id.answer_correct_summary_questiontxt);
        resultWebView = (WebView) view.findViewById(R.id.answer_correct_summary_result);
        analyzeWebView = (WebView) view.findViewById(R.id.answer_correct_summary_analyize);
        sectionNameView = (TextView) view.findViewById(R.id.answer_correct_summary_sectionName);
        knowledgeFlow = (FlowLayout) view.findViewById(R.id.answer_correct_summary_knowledge);
        resultLayout = (LinearLayout) view.findViewById(R.id.answer_correct_summary_result_layout);
        analyzeLayout = (LinearLayout) view.findViewById(R.id.answer_correct_summary_analyize_layout);
        sectionNameLayout = (LinearLayout) view.findViewById(R.id.answer_correct_summary_sectionName_layout);
        knowledgeLayout = (LinearLayout) view.findViewById(R.id.answer_correct_summary_knowledge_layout);
        closeView = view.findViewById(R.id.answer_correct_summary_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With answers supplied, the views are filled straight away. Otherwise request type 1
        // starts with answerId as its only parameter, which onProcess reads back as params[0].
        if(answerInfo != null){
            showAnswerDetail();
        }else{
            loadDefaultData(1, new Object[]{answerId});
        }
        questionWebView.setFragment(this);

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
        // The recorder list hides its delete controls and takes playerBus as its audio controller.
        // The binding is undone in onDestroyImpl.
        recorderLayout.setDeleteViewVisible(false);
        recorderLayout.bindAudioController(playerBus);
        if (answerInfo != null && answerInfo.recorders != null) {
            // The list is copied into a new ArrayList, so recorderLayout never holds
            // answerInfo.recorders itself. openRecorder later casts its contents back to
            // ArrayList.
            List<UserAccount> recorders = new ArrayList<UserAccount>();
            recorders.addAll(answerInfo.recorders);
            setRecorders(recorders);
        }
        // refreshVoiceButton sets the voice section's visibility from the recorder count. The next
        // line then forces it VISIBLE, so on first display the section shows even with zero
        // recordings.
        refreshVoiceButton();
        voiceAnalyzeLayout.setVisibility(View.VISIBLE);
        addVoiceView.setVisibility(View.VISIBLE);
    }

    /**
     * Requires a non-null answerInfo. Each optional part is hidden when it is empty; for example,
     * a null or empty knowledgeList sets knowledgeLayout to GONE. The analysis is the exception:
     * it never hides and instead falls back to placeholder text.
     */
    private void showAnswerDetail(){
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
        if (!TextUtils.isEmpty(answerInfo.sectionName)) {
            sectionNameView.setText(answerInfo.sectionName);
        }
        else {
            sectionNameLayout.setVisibility(View.GONE);
        }
        if (answerInfo.knowledgeList != null && !answerInfo.knowledgeList.isEmpty()) {
            // Labels are drawn at size 12 in the primary text colour, each on the knowledge
            // background drawable.
            knowledgeFlow.setLabels(getActivity(), answerInfo.knowledgeList, 12,
                    getResources().getColor(R.color.color_text_primary),
                    R.drawable.knowledge_array_layout_bg);
        } else {
            knowledgeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreAction(int requestId, int resultId) {
        super.onPreAction(requestId, resultId);
        // The loading view shown here is replaced by showContent in onGet, or by the empty state
        // in onFail.
        getUIFragmentHelper().getLoadingStateView().showLoading();
    }

    @Override
    public BaseResult onProcess(int type, int flag, Object... params) {
        // params[0] is the answerId given to loadDefaultData. The URL also carries the logged-in
        // user's token.
        String url = ApiUrls
                .getSingleAnswerDetailUrl(LoginUserHelper.getToken(), (String) params[0]);
        // A HomeworkAnswers built from homeworkId and questionId is passed in as the result
        // object. onGet casts the returned BaseResult back to HomeworkAnswers.
        BaseResult result = new ApiRequest<HomeworkAnswers>().get(url, new HomeworkAnswers(homeworkId,
                questionId));
        return result;
    }

    @Override
    public void onGet(int requestId, int resultId, BaseResult baseResult) {
        super.onGet(requestId, resultId, baseResult);
        showContent();
        // Content is shown either way, but the views are filled only when the result is available.
        // An unavailable result leaves them blank.
        if (baseResult.isAvailable()) {
            answerInfo = (HomeworkAnswers) baseResult;
            if(answerInfo != null){
                showAnswerDetail();
            }

        }
    }

    @Override
    public void onFail(int requestId, int errCode, BaseResult baseResult) {
        super.onFail(requestId, errCode, baseResult);
        // The caller is optional. When one is set, it hears of the failure before the empty-state
        // view appears.
        if (summaryCaller != null) {
            summaryCaller.onSererError();
        }
        getUIFragmentHelper().getEmptyStateView().show();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Each WebView is removed from its parent layout before destroy(). This assumes
        // frameLayout is the question view's parent.
        if (questionWebView != null) {
            frameLayout.removeView(questionWebView);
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

        // Unbinding only happens when both the bus and the list exist, which matches the binding
        // done in onViewCreatedImpl.
        if (playerBus != null && recorderLayout != null) {
            recorderLayout.unbindAudioController();
        }
    }

    /**
     * Sends the current recordings and the question id to RecorderFragment, then pushes it. On
     * success, the returned list replaces the displayed one and is passed to recorderListener if
     * one is set. An unsuccessful result changes nothing.
     */
    private void openRecorder()
    {
        Bundle args = new Bundle();
        if (recorderLayout.getRecorders() != null)
        {
            ArrayList<UserAccount> userAccounts = new ArrayList<UserAccount>();
            // The cast assumes getRecorders returns an ArrayList. Any other List type would throw
            // a ClassCastException here.
            userAccounts.addAll((ArrayList<UserAccount>) recorderLayout.getRecorders());
            args.putSerializable("recorders", userAccounts);
        }
        // An empty questionId argument falls back to answerInfo.questionId. When answerInfo is
        // null, that path needs the argument to be present.
        args.putString("question_id",
                TextUtils.isEmpty(questionId) ? answerInfo.questionId : questionId);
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
     * The button reflects whether recordings exist. For example, with 2 recordings it reads
     * "编辑语音", shows the edit icon and makes the voice section visible. With a null or empty list
     * it reads "添加语音", shows the add icon and hides the section.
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
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        addVoiceView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Called on first display and from the recorder callback. It keeps the list and the button
     * label in step.
     */
    public void setRecorders(List<UserAccount> recorders)
    {
        recorderLayout.setRecorders(recorders);
        refreshVoiceButton();
    }

    public void setSummaryCaller(AnswerSummaryCaller caller)
    {
        this.summaryCaller = caller;
    }

    /**
     * Callbacks from the summary to the screen that opened it; each opener overrides the one it
     * needs.
     */
    public static abstract class AnswerSummaryCaller
    {
        public void onSubmitAllAnswers()
        {
        }

        public void onSererError()
        {
        }
    }

    /**
     * Meant to receive the new recording list after a successful recording. It is only invoked
     * when recorderListener is non-null.
     */
    public interface RecorderChangeListener
    {
        void onRecordersChanged(ArrayList<UserAccount> recorders);
    }
}
