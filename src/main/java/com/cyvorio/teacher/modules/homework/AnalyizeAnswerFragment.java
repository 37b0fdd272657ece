/*
 * Shows the analysis of one question: its content, the answer options with their pick rates, the
 * right answer, the written analysis, the section name, knowledge labels and recorded voice notes.
 * The arguments read in onCreateImpl choose the path. The wrongbook path also shows error rates, a
 * collect button and a basket, and it registers listeners on a shared question repository and an
 * audio player. Data comes from bundled guide data or from load id 2. Load id 2 builds its URL the
 * same way in getCacheRequest and onProcess, and both sources end in bindAnswerData. onDestroyImpl
 * removes the listeners registered in onCreateImpl, and media stops on pause and on every
 * visibility change.
 */
package com.cyvorio.teacher.modules.homework;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.audio.bean.AudioStatus;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.service.player.PlayerBus;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.AnswerAnalysis;
import com.cyvorio.teacher.base.bean.UserAccount;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.cyvorio.teacher.modules.common.AnswerStyleHelper;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.homework.correct2.AudioPlayer;
import com.cyvorio.teacher.modules.homework.correct2.PlayerListener;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.modules.homework.correct2.QuestionChangeListener;
import com.cyvorio.teacher.widgets.AudioPlayerView;
import com.cyvorio.teacher.widgets.BasketView;
import com.cyvorio.teacher.widgets.FlowLayout;
import com.cyvorio.teacher.widgets.PreviewerWebView;
import com.cyvorio.teacher.widgets.RecorderFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class AnalyizeAnswerFragment extends BaseAnalyizeFragment {

    private final int mode = 2;
    private PlayerBus playerBus;
    private HomeworkItem homeworkItem;
    private QuestionItem questionItem;
    private QuestionItem parentQuestionItem;
    private ImageView addQuestionView;
    /**
     * Holds at most one option dialog. A new option click dismisses the previous dialog, and
     * onDestroyImpl dismisses whatever is left.
     */
    private Dialog dialog = null;
    private AnswerAnalysis answerData;
    private TextView countryErrorRateView;
    private TextView lastErrorRateView;
    private AudioPlayerView audioPlayerView;
    private FlowLayout knowledgeFlowLayout;
    private WebView analyzeWebView;
    private TextView sectionNameView;
    private WebView rightAnswerWebView;
    private BasketView basketView;
    private View rightAnswerLayout;
    private PreviewerWebView previewWebView;
    private LinearLayout answerListLayout;
    private View sectionNameLayout;
    private View knowledgeLayout;
    private View analyizeErrorRateLayout;
    private View voiceAnalyzeLayout;
    private RecorderFlowLayout voiceRecorderLayout;
    private TextView addVoiceView;
    private View topBarView;
    private TextView questionIndexView;
    private TextView questionTotalView;
    private TextView questionNextView;
    private View questionContentView;
    /**
     * Comes from the arguments, or from questionItem on the wrongbook path. bindAnswerData uses it
     * to choose which content to show, while the URL builders use questionItem.type instead.
     */
    private int questionType;
    private boolean fromWrongbook;
    /**
     * Tracks whether questionItem is in the repository's selected list. refreshCollectIcon
     * recomputes it, toggleCollect flips it, and the posted icon updates read it at the moment
     * they run.
     */
    private boolean collected;
    private HomeworkRepository homeworkManager;
    private AudioPlayer audioService;


    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        // getBoolean returns false when isFromWrongbook is absent, so a caller that omits it gets
        // the homework path. This is the case for the sub-question pages built by
        // AnalyizeMultiAnswerFragment.
        fromWrongbook = getArguments().getBoolean("isFromWrongbook");
        questionType = getArguments().getInt("questionType");
        questionItem = (QuestionItem) getArguments().getSerializable("questionItem");
        parentQuestionItem = (QuestionItem) getArguments().getSerializable("parentQuestionItem");
        homeworkItem = (HomeworkItem) getArguments().getSerializable("homeworkItem");

        // On the wrongbook path the type comes from the question itself. A HomeworkItem is built
        // that carries only the question's homeworkId, so the URL builders below still get an id.
        // homeworkManager and audioService stay null on the other path, and the null checks in
        // onDestroyImpl and stopMedia depend on that.
        if (fromWrongbook) {
            setTitleBarVisible(true);
            questionType = questionItem.type;
            homeworkItem = new HomeworkItem();
            homeworkItem.homeworkId = questionItem.homeworkId;
            homeworkManager = (HomeworkRepository) BaseApp.getAppContext().getSystemService("com.knownbox.teacher_makehomework");
            homeworkManager.getListenerGroup().addQuestionListener(answerListener);
            audioService = (AudioPlayer) getActivity().getSystemService("com.cyvorio.wb_audioPlayerservice");
            audioService.getListeners().addListener(audioListener);
        } else {
            setTitleBarVisible(false);
        }
        // playerBus is looked up on both paths. onViewCreatedImpl binds it to the voice recorder
        // list, and onDestroyImpl uses it to stop playback.
        playerBus = (PlayerBus) getActivity().getSystemService("player_bus");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // hasScroller picks one of two layouts. AnalyizeMultiAnswerFragment sets it to true for
        // every sub-question page. Both layouts need the ids that onViewCreatedImpl uses without a
        // null check, which is all of them except the basket view.
        return getArguments().getBoolean("hasScroller") ? View.inflate(getActivity(), R.layout.layout_analyize_answer_withscroller, null) : View.inflate(getActivity(), R.layout.layout_analyize_answer, null);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (playerBus != null) {
            // Playback is stopped only when the recorder list reports that it is playing. Any
            // exception is printed, so unbinding and the rest of the cleanup still run.
            try {
                if (voiceRecorderLayout.isPlaying()) {
                    playerBus.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            voiceRecorderLayout.unbindAudioController();
        }
        // Removes the listener added in onCreateImpl. The null check skips the homework path,
        // where nothing was registered.
        if (homeworkManager != null) {
            homeworkManager.getListenerGroup().removeQuestionListener(answerListener);
        }

        if (basketView != null) {
            basketView.unregisterListeners();
        }
        // Detaches the listener registered in onCreateImpl and halts the player, which exists only
        // on the wrongbook path.
        if(audioService!=null){
            audioService.getListeners().removeListener(audioListener);
            audioService.stop();
            audioService.pause();
        }

        if(previewWebView!=null){
            previewWebView.releaseAudio();
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        basketView = (BasketView) view.findViewById(R.id.sections_make);
        analyizeErrorRateLayout = view.findViewById(R.id.analyize_error_rate_layout);
        // The views found in this branch stay null on the homework path: the error rates, the
        // collect button and the audio player view. Code that uses them is limited to
        // fromWrongbook or checks for null, as bindAnswerData and audioListener do.
        if (fromWrongbook) {
            getUIFragmentHelper().getTitleBar().setTitle("答题详情");
            analyizeErrorRateLayout.setVisibility(View.VISIBLE);
            lastErrorRateView = (TextView) view.findViewById(R.id.analyize_last_errorrate);
            countryErrorRateView = (TextView) view.findViewById(R.id.analyize_country_errorrate);
            addQuestionView = (ImageView) view.findViewById(R.id.question_add);
            addQuestionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyizeAnswerFragment.this.toggleCollect();
                }
            });
            // The basket view may be missing from the layout, so every use of it is null-checked.
            if (basketView != null) {
                basketView.setVisibility(View.VISIBLE);
                basketView.setFragment(this);
                basketView.refreshCount();
            }
            audioPlayerView = (AudioPlayerView) view.findViewById(R.id.audioPlayerView);

        } else {
            analyizeErrorRateLayout.setVisibility(View.GONE);
            if (basketView != null) {
                basketView.setVisible(false);
            }
        }
        questionContentView = view.findViewById(R.id.analyize_single_answer_question_content);
        previewWebView = (PreviewerWebView) view.findViewById(R.id.analyize_single_answer_content_webview);
        previewWebView.setFragment(this);
        analyzeWebView = (WebView) view.findViewById(R.id.analyize_single_answer_analyize);
        sectionNameView = (TextView) view.findViewById(R.id.analyize_single_answer_sectionName);
        answerListLayout = (LinearLayout) view.findViewById(R.id.analyize_single_answer_answerlist);
        knowledgeFlowLayout = (FlowLayout) view.findViewById(R.id.analyize_single_answer_knowledge);
        sectionNameLayout = view.findViewById(R.id.analyize_single_answer_sectionName_layout);
        knowledgeLayout = view.findViewById(R.id.analyize_single_answer_knowledge_layout);
        voiceAnalyzeLayout = view.findViewById(R.id.analyize_single_answer_voice_analyize_layout);
        voiceRecorderLayout = (RecorderFlowLayout) view.findViewById(R.id.analyize_single_answer_analyize_voice_layout);
        rightAnswerWebView = (WebView) view.findViewById(R.id.analyize_single_rightanswer);
        rightAnswerLayout = view.findViewById(R.id.analyize_single_rightanswer_layout);
        voiceRecorderLayout.setDeleteViewVisible(false);
        addVoiceView = (TextView) view.findViewById(R.id.analyize_single_answer_analyize_voice_add);
        addVoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AnalyizeAnswerFragment.this.openRecorder();
            }
        });
        voiceRecorderLayout.setDeleteViewVisible(false);
        // onDestroyImpl undoes this binding. The voice section and the add button start visible,
        // and refreshRecordButton hides the section later when there are no recordings.
        voiceRecorderLayout.bindAudioController(playerBus);
        voiceAnalyzeLayout.setVisibility(View.VISIBLE);
        addVoiceView.setVisibility(View.VISIBLE);
        questionIndexView = (TextView) view.findViewById(R.id.answersheet_question_index);
        questionTotalView = (TextView) view.findViewById(R.id.answersheet_question_total);
        questionNextView = (TextView) view.findViewById(R.id.answersheet_question_next);
        topBarView = view.findViewById(R.id.main_question_single_topbar);

        // The top bar appears only for a sub-question whose parent type has sub-questions. index
        // is zero-based, so index 0 with a count of 3 shows "1" and "/3".
        if (parentQuestionItem != null && QuestionTypes.hasSubQuestions(parentQuestionItem.type)) {
            topBarView.setVisibility(View.VISIBLE);
            questionIndexView.setText("" + (questionItem.index + 1));
            questionTotalView.setText("/" + getArguments().getInt("count"));
            questionNextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // clickListener is read when the click happens, so a listener set after this
                    // view was built still takes effect.
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });

            // Hides the next button on the last sub-question, for example index 2 with a count of
            // 3.
            if (getArguments().getInt("count") == questionItem.index + 1) {
                questionNextView.setVisibility(View.GONE);
            }
        } else {
            topBarView.setVisibility(View.GONE);
        }

        // Guide data is bound at once. Otherwise load id 2 is started, with a second argument
        // that differs between the wrongbook and homework pages. onLoadFailed reacts only to load
        // id 2.
        if (needShowGuide()) {
            loadOverview();
        } else {
            if (fromWrongbook) {
                loadData(2, 1);
            } else {
                loadData(2, 2);
            }
        }
    }

    /**
     * Parses the bundled guide analysis (key 3) and binds it, with no network request.
     */
    @Override
    public void loadOverview() {
        super.loadOverview();
        // This local shadows the field. bindAnswerData stores the parsed data into the field.
        AnswerAnalysis answerData = new AnswerAnalysis();
        answerData.parse(getGuideData(3));
        bindAnswerData(answerData);
    }

    /**
     * Fills every section from one AnswerAnalysis and keeps it in answerData, and a null argument
     * changes nothing. Sections without data are hidden, except the analysis, which falls back to
     * a fixed placeholder text.
     */
    private void bindAnswerData(AnswerAnalysis data) {
        if (data != null) {
            answerData = data;
            // Types 6, 13 and 12 show questionContent and type 5 shows stemContent, on both paths.
            // Any other type shows questionContent only on the wrongbook path. When the chosen
            // text is empty, the whole question block is hidden, not only the web view.
            if (questionType == 6 || questionType == 13
                    || questionType == 12) {
                if (!TextUtils.isEmpty(data.questionContent)) {
                    EmailValidator.loadHtml(previewWebView, data.questionContent);
                    previewWebView.setVisibility(View.VISIBLE);
                } else {
                    questionContentView.setVisibility(View.GONE);
                }
            } else if (questionType == 5) {
                if (!TextUtils.isEmpty(data.stemContent)) {
                    EmailValidator.loadHtml(previewWebView, data.stemContent);
                    previewWebView.setVisibility(View.VISIBLE);
                } else {
                    questionContentView.setVisibility(View.GONE);
                }
            } else {
                if (fromWrongbook && !TextUtils.isEmpty(data.questionContent)) {
                    previewWebView.setVisibility(View.VISIBLE);
                    EmailValidator.loadHtml(previewWebView, data.questionContent);
                } else {
                    questionContentView.setVisibility(View.GONE);
                }
            }
            // Options take priority, and the right answer is then marked inside the list. The
            // separate right-answer block is shown only when there are no options and rightAnswer
            // is not empty.
            if (data.options != null && data.options.size() > 0) {
                fillAnswerList(data.options, data.rightAnswer);
            } else {
                if(!TextUtils.isEmpty(data.rightAnswer)){
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    EmailValidator.loadHtml(rightAnswerWebView, data.rightAnswer);
                }
            }
            // The error rates come from questionItem, not from the loaded data, with a percent
            // sign appended: a lastErrorRate of 35 shows the label followed by 35%.
            // refreshCollectIcon needs homeworkManager, which exists only on this path.
            if (fromWrongbook) {
                if (!TextUtils.isEmpty(questionItem.lastErrorRate)) {
                    lastErrorRateView.setText("近一次错误率" + questionItem.lastErrorRate + "%");
                }

                if (!TextUtils.isEmpty(questionItem.countryErrorRate)) {
                    countryErrorRateView.setText("全国错误率" + questionItem.countryErrorRate + "%");
                }
                refreshCollectIcon();
            }

            String analysis = "";
            if (!TextUtils.isEmpty(data.analysis)) {
                analysis = data.analysis;
            } else {
                analysis = "暂无文字解析";
            }

            EmailValidator.loadHtml(analyzeWebView, analysis);
            analyzeWebView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(data.sectionName)) {
                sectionNameView.setText(data.sectionName);
                sectionNameLayout.setVisibility(View.VISIBLE);
            } else {
                sectionNameLayout.setVisibility(View.GONE);
            }

            if (data.knowledges != null && data.knowledges.size() > 0) {
                knowledgeFlowLayout.setLabels(getActivity(), data.knowledges, 12, getResources().getColor(R.color.color_text_primary), R.drawable.knowledge_array_layout_bg);
                knowledgeLayout.setVisibility(View.VISIBLE);
            } else {
                knowledgeLayout.setVisibility(View.GONE);
            }

            // The recorders are copied into a new list before being passed on. When recorders is
            // null, the voice section keeps whatever visibility it already had.
            if (data.recorders != null) {
                List<UserAccount> recordData = new ArrayList<UserAccount>();
                recordData.addAll(data.recorders);
                setRecorders(recordData);
            }
        }
    }

    /**
     * Binding errors are caught and printed so one bad field does not end the page. onGet
     * does the same.
     */
    @Override
    public void onGetCache(int loadId, int type, BaseResult data) {
        super.onGetCache(loadId, type, data);
        AnswerAnalysis answerData = (AnswerAnalysis) data;
        try {
            bindAnswerData(answerData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 2 uses the composite analysis URL, which takes questionId before homeworkId. Every
     * other type uses the plain analysis URL. homeworkItem must not be null, and the wrongbook
     * branch of onCreateImpl guarantees that on its path.
     */
    @Override
    public DataRequest getCacheRequest(int loadId, int type, Object... objects) {
        String url = "";
        if (questionItem.type == 2) {
            url = ApiUrls.getCompositeAnalysisUrl(LoginUserHelper.getToken(), questionItem.questionId, homeworkItem.homeworkId, questionItem.type);
        } else {
            url = ApiUrls.getAnalysisUrl(LoginUserHelper.getToken(), questionItem.type, homeworkItem.homeworkId, questionItem.questionId);
        }
        return new DataRequest(url, new AnswerAnalysis());
    }

    @Override
    public void onGet(int loadId, int type, BaseResult data) {
        super.onGet(loadId, type, data);
        AnswerAnalysis answerData = (AnswerAnalysis) data;
        try {
            bindAnswerData(answerData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // listener hears true after every successful load, even when binding threw, because that
        // exception is caught above.
        if (listener != null) {
            listener.onResult(true);
        }
    }

    /**
     * Builds the same URL as getCacheRequest. Only load id 2 sends a request; any other id returns
     * null.
     */
    @Override
    public BaseResult onProcess(int loadId, int type, Object... objects) {
        super.onProcess(loadId, type, objects);
        String url = "";
        if (questionItem.type == 2) {
            url = ApiUrls.getCompositeAnalysisUrl(LoginUserHelper.getToken(), questionItem.questionId, homeworkItem.homeworkId, questionItem.type);
        } else {
            url = ApiUrls.getAnalysisUrl(LoginUserHelper.getToken(), questionItem.type, homeworkItem.homeworkId, questionItem.questionId);
        }
        return loadId == 2 ? new ApiRequest<AnswerAnalysis>().get(url, new AnswerAnalysis(), -1l) : null;
    }

    /**
     * Failures of any other load id are ignored completely, base handling included. listener hears
     * false only for load id 2.
     */
    @Override
    public void onFail(int loadId, int type, BaseResult data) {
        if (loadId == 2) {
            super.onFail(loadId, type, data);
            if (listener != null) {
                listener.onResult(false);
            }
        }
    }

    public void onProgressUpdate(int loadId, int percent) {
    }

    /**
     * 填充答案列表
     */
    private void fillAnswerList(List<AnswerAnalysis.AnswerOption> options, final String answer) {
        // Clearing first lets a later bind replace the rows instead of adding more.
        answerListLayout.removeAllViews();
        for (int i = 0; i < options.size(); i++) {
            View itemView = null;
            boolean isHorizontal = false;
            if (TextUtils.isEmpty(options.get(0).content)) {
                answerListLayout.setOrientation(LinearLayout.HORIZONTAL);
                itemView = View.inflate(getActivity(), R.layout.layout_analyize_answerlist_hitem, null);
                isHorizontal = true;
            } else {
                answerListLayout.setOrientation(LinearLayout.VERTICAL);
                itemView = View.inflate(getActivity(), R.layout.layout_analyize_answerlist_vitem, null);
            }
            TextView index = (TextView) itemView.findViewById(R.id.analyize_answerlist_item_index);
            WebView txt = (WebView) itemView.findViewById(R.id.analyize_answerlist_item_txt);
            TextView rightRate = (TextView) itemView.findViewById(R.id.analyize_answerlist_item_rightrate);
            final AnswerAnalysis.AnswerOption option = options.get(i);

            String forbiddenColor = "";
            // An option counts as right when answer equals its label or its content; right options
            // get the main color and the right background, and all others get the wrong style.
            // When answer is empty, neither style is applied and the content color stays an empty
            // string.
            if (!TextUtils.isEmpty(answer)) {
                if (answer.equals(option.label) || answer.equals(option.content)) {
                    index.setTextColor(getActivity().getResources().getColor(R.color.color_main_app));
                    rightRate.setTextColor(Color.WHITE);
                    rightRate.setBackgroundResource(R.drawable.analyize_answerlist_right);
                    forbiddenColor = "#64dcdc";
                } else {
                    index.setTextColor(getActivity().getResources().getColor(R.color.color_text_main));
                    rightRate.setTextColor(getActivity().getResources().getColor(R.color.color_text_primary));
                    rightRate.setBackgroundResource(R.drawable.analyize_answerlist_wrong);
                    forbiddenColor = "#5e6166";
                }
            }
            String optionLabel = option.label;

            if (!TextUtils.isEmpty(optionLabel)) {
                // Each underscore in the label is replaced by a fixed text before it is shown.
                optionLabel = optionLabel.replace("_", "未选");
                if (isHorizontal) {
                    index.setText(optionLabel);
                } else {
                    index.setText(optionLabel + ".");
                }
            }
            EmailValidator.loadHtmlWithColor(txt, option.content, forbiddenColor);
            // The int cast truncates, so a rate of 0.756 gives 75.6 and shows as 75%.
            rightRate.setText((int) (option.rate * 100) + "%");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            answerListLayout.addView(itemView, params);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // An option with a rate of 0 or less opens no dialog.
                    if (option.rate <= 0) {
                        return;
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = DialogHelper2.createAnswerDialog(getActivity(), option, answer);
                    dialog.show();
                }
            });
        }
    }

    // 选中变化的监听器
    private QuestionChangeListener answerListener = new QuestionChangeListener() {

        @Override
        public void onQuestionsAdded(List<QuestionItem> newAddedItems) {
            refreshCollectIcon();
        }

        @Override
        public void onQuestionsRemoved(List<QuestionItem> removeItems) {
            refreshCollectIcon();
        }
    };

    /**
     * Only onStatus reacts. Status 0 reveals the audio player view on the wrongbook path, and
     * progress and state changes are ignored.
     */
    private PlayerListener audioListener = new PlayerListener() {
        @Override
        public void onProgress(long progress, long duration) {

        }

        @Override
        public void onState(AudioStatus audio, int state) {

        }

        @Override
        public void onStatus(int status) {
            if (status == 0) {
                if (fromWrongbook && audioPlayerView != null) {
                    audioPlayerView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    // 打开录音界面
    private void openRecorder() {
        Bundle bundle = new Bundle();
        if (voiceRecorderLayout.getRecorders() != null) {
            ArrayList<UserAccount> recordData = new ArrayList<UserAccount>();
            recordData.addAll((ArrayList<UserAccount>) voiceRecorderLayout.getRecorders());
            bundle.putSerializable("recorders", recordData);
        }
        bundle.putString("question_id", questionItem.questionId);
        RecorderFragment newFragment = (RecorderFragment) RecorderFragment.instantiate(getActivity(),
                RecorderFragment.class.getName(), bundle);
        newFragment.setRecorderCallback(new RecorderFragment.RecorderCallback() {
            @Override
            public void onRecordFinished(boolean isSave, List<UserAccount> recorders) {
                if (isSave) {
                    setRecorders(recorders);
                }
            }
        });
        navigateTo(newFragment);

    }

    /**
     * 刷新录音按钮样式
     */
    private void refreshRecordButton() {
        // Starts with the add icon, which is replaced by the edit icon only when recordings exist.
        Drawable drawable = getResources().getDrawable(R.drawable.bt_recorder_add);
        if (voiceRecorderLayout.getRecorders() != null && !voiceRecorderLayout.getRecorders().isEmpty()) {
            addVoiceView.setText("编辑语音");
            drawable = getResources().getDrawable(R.drawable.bt_recorder_edit);
            voiceAnalyzeLayout.setVisibility(View.VISIBLE);
        } else {
            voiceAnalyzeLayout.setVisibility(View.GONE);
            addVoiceView.setText("添加语音");
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first. With empty bounds the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        addVoiceView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 设置录音数据
     */
    public void setRecorders(List<UserAccount> recorders) {
        voiceRecorderLayout.setRecorders(recorders);
        refreshRecordButton();
    }

    /**
     * 刷新选题按钮状态
     */
    private void refreshCollectIcon() {
        // 刷新加号按钮

        if (homeworkManager.getQuestions() != null && !homeworkManager.getQuestions().isEmpty()) {
            collected = homeworkManager.getQuestions().contains(questionItem);
        } else {
            collected = false;
        }

        if (addQuestionView != null) {
            // The icon change is posted, and the Runnable reads collected when it runs.
            // addQuestionView is null on the homework path, so that path skips the update.
            HandlerUtils.post(new Runnable() {

                @Override
                public void run() {
                    if (collected) {
                        addQuestionView.setImageResource(R.drawable.bg_homework_question_selected);
                    } else {
                        addQuestionView.setImageResource(R.drawable.bg_homework_question_unselect);
                    }
                }
            });
        }
    }

    /**
     * 加入或移出已选题目
     */
    private void toggleCollect() {
        // 选中
        if (collected) {
            homeworkManager.removeQuestion(questionItem);
            collected = false;
        } else {
            collected = true;
            homeworkManager.addQuestionWithId("", questionItem);
        }
        HandlerUtils.post(new Runnable() {

            @Override
            public void run() {
                if (collected) {
                    addQuestionView.setImageResource(R.drawable.bg_homework_question_selected);
                } else {
                    addQuestionView.setImageResource(R.drawable.bg_homework_question_unselect);
                }
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        // Media stops on every visibility change, whether the page is being shown or hidden.
        stopMedia();
    }

    @Override
    public void stopMedia(){
        if(previewWebView!=null){
            // The JavaScript stopPlay call and resetAudioState halt audio inside the question web
            // view.
            AnswerStyleHelper.callJavascript(previewWebView, "stopPlay");
            previewWebView.resetAudioState();
        }
        // This only pauses the player. onPauseImpl also stops it first.
        if((audioService!=null)&&audioService.isPlaying()){
            audioService.pause();
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if(audioService!=null){
            audioService.stop();
        }
        stopMedia();
    }
}
