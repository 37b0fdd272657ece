/*
 * Shows the details of one question taken from the fragment arguments: its content, answer,
 * explanation, knowledge points, section, difficulty, correct rate and use count. It also lets the
 * teacher toggle the question in the homework basket, collect it into a question group, report an
 * error on it and manage recorded voice explanations. onCreateImpl reads the arguments and fetches
 * the shared services through getSystemService, registering listeners that onDestroyImpl removes
 * again. onViewCreatedImpl binds the views and then fills them through refreshQuestionInfo, so the
 * services must already exist by then. The hasTitle argument decides whether the title bar, audio
 * player service, basket view and share menu take part.
 */
package com.cyvorio.teacher.modules.homework;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import android.webkit.WebChromeClient;
import com.solsabex.framework.audio.bean.AudioStatus;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.service.player.PlayerBus;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.bean.UserAccount;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.cyvorio.teacher.modules.common.AnswerStyleHelper;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.homework.assign.QuestionGroupNameFragment;
import com.cyvorio.teacher.modules.homework.correct2.AudioPlayer;
import com.cyvorio.teacher.modules.homework.correct2.PlayerListener;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.modules.homework.correct2.QuestionChangeListener;
import com.cyvorio.teacher.modules.homework.correct2.SubmitResultListener;
import com.cyvorio.teacher.modules.homework.services.OnQuestionChangeListener;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkSubmitter2;
import com.cyvorio.teacher.widgets.AudioPlayerView;
import com.cyvorio.teacher.widgets.BasketView;
import com.cyvorio.teacher.widgets.FlowLayout;
import com.cyvorio.teacher.widgets.PreviewerWebView;
import com.cyvorio.teacher.widgets.RecorderFlowLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for its own clicks: the basket add button and the title bar right icon, whose id is
 * swapped to title_bar_optview.
 */
public class HomeworkContentInfoFragment extends
		BaseUIFragment<FragmentWidgetAccessor> implements View.OnClickListener {

	private QuestionItem question;

    /**
     * Called with the new recorder list after RecorderFragment reports a saved session; set
     * through setRecordersListener.
     */
    public interface RecordersChangeListener {
        void onRecordersChanged(ArrayList<UserAccount> accounts);
    }
	
	private PreviewerWebView titleWebView;
	private BasketView basketView;
	private WebView answerWebView;
	private WebView explainWebView;
	private View answerLayout;
	private View explainLayout;
	private View sectionLayout;
	private View knowledgeLayout;
	private FlowLayout knowledgeFlow;
	private ImageView addButton;
	private ImageView difficultyImage;
	private TextView rightRateText;
	private TextView sectionText;
	private TextView hotText;
	private HomeworkRepository homeworkBasketService;
    private PlayerBus playerBus;
    private HomeworkSubmitter2 personGroupService;
	private AudioPlayer audioPlayerService;
	private Dialog groupDialog;
	private TextView typeText;
	private TextView serialText;
	private TextView wellChosenText;
	private TextView sourceText;
	private TextView outText;
	private TextView answerChoiceText;
	private AudioPlayerView audioPlayerView;
    private RecorderFlowLayout recorderLayout;
    private RecordersChangeListener recordersListener;
    private OnQuestionChangeListener questionChangeListener;
    private TextView analyzeVoiceAddText;
    private View voiceAnalyzeLayout;
	private String sectionId;
	/**
	 * Zero-based position from the "index" argument. It is shown plus one (0 displays "1") and is
	 * passed back unchanged to questionChangeListener.
	 */
	private int questionIndex;
	/**
	 * Read from the arguments with a default of true; when false, the title bar, audio player
	 * service, basket view and menu items are left out.
	 */
	private boolean hasTitle;

	/**
	 * Indexed by the question's difficulty truncated to int. Any value of 5 or more uses the last
	 * entry.
	 */
	private int[] difficultyIcons = new int[] {
			R.drawable.bt_question_difficulty_0,
			R.drawable.bt_question_difficulty_1,
			R.drawable.bt_question_difficulty_2,
			R.drawable.bt_question_difficulty_3,
			R.drawable.bt_question_difficulty_4, };

	/**
	 * Whether the shown question is in the basket; set by refreshBasketState from the repository
	 * and flipped by toggleBasket.
	 */
	private boolean inBasket;

    @Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		// The title bar is shown only when the "hasTitle" argument is absent or true.
		hasTitle = getArguments().getBoolean("hasTitle", true);
		if (hasTitle) {
            setTitleBarVisible(true);
		} else {
            setTitleBarVisible(false);
            setTitleBarVisible(false);
        }
        question = (QuestionItem) getArguments().getSerializable("question");
		sectionId = getArguments().getString("sectionId");
		questionIndex = getArguments().getInt("index", 0);
		// The basket repository comes from the application context, not the activity; the listener
		// added next stays registered until onDestroyImpl.
		homeworkBasketService = (HomeworkRepository) BaseApp.getAppContext().getSystemService("com.knownbox.teacher_makehomework");
		homeworkBasketService.getListenerGroup().addQuestionListener(groupListener);
        playerBus = (PlayerBus) getActivity().getSystemService("player_bus");
        personGroupService = (HomeworkSubmitter2) getActivity().getSystemService("com.knownbox.teacher_person_group");
		if (hasTitle) {
			// Looked up only with a title bar, so every later use checks audioPlayerService for
			// null.
			audioPlayerService = (AudioPlayer)getActivity().getSystemService("com.cyvorio.wb_audioPlayerservice");
			audioPlayerService.getListeners().addListener(playListener);
		}
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.layout_question_content,
				null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		if (hasTitle) {
			getTitleBar().setTitle("题目详情");
			getTitleBar().setRightIcon(R.drawable.icon_group_uncollect, this);
			// Giving the right icon the title_bar_optview id is what routes its clicks to the
			// group-picker branch of onClick.
			getTitleBar().findViewById(R.id.title_bar_right_icon).setId(R.id.title_bar_optview);
		}
		titleWebView = (PreviewerWebView) view
				.findViewById(R.id.question_content_title);
		titleWebView.setWebChromeClient(new WebChromeClient() {});
		answerWebView = (WebView) view
				.findViewById(R.id.question_content_answer);
		explainWebView = (WebView) view
				.findViewById(R.id.question_content_explain);
		answerLayout = view.findViewById(R.id.question_answer_layout);
		explainLayout = view.findViewById(R.id.question_explain_layout);
		sectionLayout = view.findViewById(R.id.question_section_layout);
		knowledgeLayout = view
				.findViewById(R.id.question_knownlege_layout);
		knowledgeFlow = (FlowLayout) view
				.findViewById(R.id.question_content_knownlege);
		sectionText = (TextView) view
				.findViewById(R.id.question_content_section);
		difficultyImage = (ImageView) view
				.findViewById(R.id.question_info_difficulty);
		rightRateText = (TextView) view
				.findViewById(R.id.question_info_rightrate);
		basketView = (BasketView) view.findViewById(R.id.sections_make);
		basketView.setFragment(this);
		serialText = (TextView) view
				.findViewById(R.id.question_content_serial);
		typeText = (TextView) view
				.findViewById(R.id.question_content_type);
		wellChosenText = (TextView) view
				.findViewById(R.id.question_content_wellchosen);
		sourceText = (TextView) view
				.findViewById(R.id.question_content_source);
		outText = (TextView) view.findViewById(R.id.question_content_out);
		hotText = (TextView) view.findViewById(R.id.question_info_hot);
		answerChoiceText = (TextView) view.findViewById(R.id.question_answer_choice);
		this.addButton = (ImageView) view
				.findViewById(R.id.question_info_add);
		this.addButton.setOnClickListener(this);
		recorderLayout = (RecorderFlowLayout) view.findViewById(R.id.question_content_analyize_voice_layout);
        analyzeVoiceAddText = (TextView)view.findViewById(R.id.question_content_analyize_voice_add);
        voiceAnalyzeLayout = view.findViewById(R.id.question_content_voice_analyize_layout);
        analyzeVoiceAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRecorder();
            }
        });
        // Recordings can be played here through playerBus but not deleted.
        recorderLayout.setDeleteViewVisible(false);
        recorderLayout.bindAudioController(playerBus);
        // Both views start visible; updateVoiceButton below hides the voice layout again when
        // there are no recorders.
        voiceAnalyzeLayout.setVisibility(View.VISIBLE);
        analyzeVoiceAddText.setVisibility(View.VISIBLE);
        // The question's recorders are copied into a new list before being handed to the layout.
        if(question != null && question.recorders != null){
            List<UserAccount> accountList = new ArrayList();
            accountList.addAll(question.recorders);
            setRecorders(accountList);
        }
        updateVoiceButton();
		refreshQuestionInfo();
		titleWebView.setFragment(this);
		// In browser mode the basket add button is hidden, so toggleBasket cannot be reached.
		if (getArguments().getBoolean("isBrowser", false)) {
			addButton.setVisibility(View.GONE);
		}
		if (!hasTitle) {
			basketView.setVisible(false);
		}
		basketView.refreshCount();

		// Bound after everything else; playListener.onStatus makes it visible when playback
		// reports status 0.
		audioPlayerView = (AudioPlayerView) view.findViewById(R.id.audioPlayerView);
	}

	@Override
	public List<ShareMenuItem> getMenuItems() {
		// Without a title bar there is no menu. Otherwise one item with an empty label is offered,
		// and onMenuItemClick turns any click into an error report.
		if (!hasTitle) {
			return null;
		}
		List<ShareMenuItem> items = new ArrayList<ShareMenuItem>();
		ShareMenuItem item = new ShareMenuItem(0, R.drawable.upload_error_question_icon, "");
		items.add(item);
		return items;
	}

	@Override
	public void onMenuItemClick(ShareMenuItem item) {
		super.onMenuItemClick(item);
		// The clicked item is not inspected, so every menu item leads to reportError.
		reportError();
	}

	private void showGroupPicker() {
		// An open picker is dismissed before a new one is built, so only one exists at a time.
		if (groupDialog != null && groupDialog.isShowing()) {
			groupDialog.dismiss();
		}
		List<QuestionGroup> groups = new ArrayList<QuestionGroup>();
		// The list is freshly built, so the default group (when the server gives one) comes first,
		// ahead of the service's other groups.
		if (personGroupService.getCurrentData().defaultGroup != null) {
			groups.add(personGroupService.getCurrentData().defaultGroup);
		}
        groups.addAll(personGroupService.getCurrentData().groups);
		// Entry 0 is the create-group item, so group entries are shifted by one: tapping position
		// 3 picks groups.get(2).
		List<ShareMenuItem> items =new ArrayList<ShareMenuItem>();
		items.add(new ShareMenuItem(0, R.drawable.icon_person_group_create,
				"新建分组", ""));
		for (QuestionGroup group : groups) {
			items.add(new ShareMenuItem(0, R.drawable.icon_person_group_item,
					group.groupName, ""));
		}
		groupDialog = DialogHelper2.createListDialog(getActivity(), "添加到题组", items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                if (pos == 0) {
                    // 新建分组
                    EventLogger.logEvent("b_question_info_collect_creategroup", null);
                    createGroup();
                } else {
                    EventLogger.logEvent("b_question_info_collect_group", null);
                    QuestionGroup group = groups.get(pos - 1);
                    addToGroup(group.groupId);
                }
                // The dialog closes after either branch, also while the name fragment or the
                // submit is still pending.
                groupDialog.dismiss();
            }
        });
		groupDialog.show();
	}

	private void refreshQuestionInfo() {
		// With no question, the empty state is shown and none of the views below are filled.
		if (question == null) {
			getUIFragmentHelper().getEmptyStateView().showEmpty();
			return;
		}

		String title = question.content;
		EmailValidator.loadHtml(titleWebView, title);

		// The answer section is hidden when there is no answer. The explanation section always
		// shows, using fallback text when the explanation is empty.
		if (!TextUtils.isEmpty(question.answer)) {
			EmailValidator.loadHtmlWithColor(answerWebView, question.answer, "#64dcdc");
		} else {
			answerLayout.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(question.explain)) {
			EmailValidator.loadHtml(explainWebView, question.explain);
		} else {
			EmailValidator.loadHtml(explainWebView, "暂无文字解析");
		}

		// The knowledge section is shown only for a non-empty list of knowledge points.
		if (question.knowledgePoints != null && question.knowledgePoints.size() > 0) {
			knowledgeFlow.setLabels(getActivity(), question.knowledgePoints, 12,
					getResources().getColor(R.color.color_text_primary),
					R.drawable.knowledge_array_layout_bg, 5, 4, 1);
			knowledgeLayout.setVisibility(View.VISIBLE);
		} else {
			knowledgeLayout.setVisibility(View.GONE);
		}


        if (!TextUtils.isEmpty(question.sectionName)) {
            sectionText.setText(question.sectionName);
        } else {
            sectionLayout.setVisibility(View.GONE);
        }
        // Sets the right icon again, this time with the add-to-group drawable, and keeps this
        // fragment as the click listener.
        if(hasTitle){
            getUIFragmentHelper().getTitleBarView().setRightIcon(R.drawable.icon_person_group_add, this);
        }
		refreshBasketState();
        // The cast truncates, so a difficulty of 2.7 shows icon 2, and 7.0 is clamped to icon 4.
        int index = (int) question.difficulty;
        index = index >= difficultyIcons.length ? difficultyIcons.length - 1
                : index;
        difficultyImage.setImageResource(difficultyIcons[index]);
        float rightRate = (float) question.rightRate;

		// A rate of zero or less shows a placeholder. Otherwise the rate is printed to one
		// decimal, for example 72.46 becomes "72.5%".
		if (rightRate <= 0) {
			rightRateText.setText("暂无");
		} else {
			rightRateText.setText(String.valueOf(formatRightRate(rightRate)
					+ "%"));
		}

        // The usage count is shown as is, followed by a unit suffix.
        long hot = question.usedCount;
        hotText.setText(hot + "次");

		// The numbers are added before the string is appended, so index 4 gives "5", not "41".
		serialText.setText(questionIndex + 1 + "");
		typeText.setText(QuestionTypes.getTypeName(question.questionType) + "题");
		// The badge, out label and source are only ever switched on here, never hidden.
		if (question.isWellChosen) {
			wellChosenText.setVisibility(View.VISIBLE);
		}
		if (question.isOut) {
			outText.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(question.source)) {
			sourceText.setVisibility(View.VISIBLE);
			sourceText.setText(question.source);
		}
	}

	/**
	 * Uses the pattern "##0.0": at least one integer digit and exactly one decimal, so 5 gives
	 * "5.0". Callers already filter out rates of zero or less.
	 */
	private String formatRightRate(float rate) {
		if (rate <= 0) {
			return "暂无";
		}
		DecimalFormat df = new DecimalFormat("##0.0");

		return df.format(rate);
	}

	/**
	 * Updates the repository and the inBasket flag together, then notifies questionChangeListener
	 * and sets the button icon straight away instead of waiting for repository events.
	 */
	private void toggleBasket() {
		if (inBasket) {
            homeworkBasketService.removeQuestion(question);
			inBasket = false;
		} else {
			// The analytics event is logged only on add, not on remove.
			EventLogger.logEvent("b_question_info_addto_basket", null);
			inBasket = true;
			homeworkBasketService.addQuestionWithId(sectionId, question);
		}
		if (questionChangeListener != null) {
			questionChangeListener.onQuestionChange(questionIndex, question);
		}
		if (inBasket) {
			addButton.setImageResource(R.drawable.bg_homework_question_selected);
		} else {
			addButton.setImageResource(R.drawable.bg_homework_question_unselect);
		}
	}

	/**
	 * Recomputes membership with the list's contains, so the answer depends on how QuestionItem
	 * defines equality. An empty or null list always means not in the basket.
	 */
	private void refreshBasketState() {
		if (homeworkBasketService.getQuestions() == null
				|| homeworkBasketService.getQuestions().isEmpty()) {
			inBasket = false;
		} else {
			inBasket = homeworkBasketService.getQuestions().contains(question);
		}
		// The flag is still updated when called before the view exists; only the icon update is
		// skipped.
		if (null == addButton) {
			return;
		}
		// The icon change is posted through HandlerUtils rather than applied inline, because
		// repository events may arrive from another thread or outside a layout pass.
		HandlerUtils.post(new Runnable() {
			@Override
			public void run() {
				if (inBasket) {
					addButton
							.setImageResource(R.drawable.bg_homework_question_selected);
				} else {
					addButton
							.setImageResource(R.drawable.bg_homework_question_unselect);
				}
			}
		});

	}

	/**
	 * Any addition or removal in the basket recomputes the flag, so changes made elsewhere show on
	 * this button.
	 */
	private QuestionChangeListener groupListener = new QuestionChangeListener() {

		@Override
		public void onQuestionsRemoved(List<QuestionItem> list) {
			refreshBasketState();
		}

		@Override
		public void onQuestionsAdded(List<QuestionItem> list) {
			refreshBasketState();
		}

	};

	/**
	 * Only onStatus acts: status 0 reveals audioPlayerView, and only in title-bar mode.
	 */
	private PlayerListener playListener = new PlayerListener() {

		@Override
		public void onState(AudioStatus audio, int state) {
		}

		@Override
		public void onStatus(int status) {
			if (status == 0 && hasTitle) {
				audioPlayerView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onProgress(long position, long duration) {
		}
	};

    /**
     * Receives the outcome of addToGroup. onResult always clears the loading state, and a non-null
     * group also shows a success toast and broadcasts that person groups changed.
     */
    private SubmitResultListener collectCallback = new SubmitResultListener() {
        @Override
        public void onReset() {
        }

        @Override
        public void onResult(QuestionGroup group) {
            showContent();
            if(group != null){
                ToastUtils.postShortToast(getActivity(), "收藏成功");
                BroadcastSender.sendPersonGroupChanged();
            }
        }

    };

    @Override
	public void onPreAction(int action, int type) {
		super.onPreAction(action, type);
		this.getUIFragmentHelper().getLoadingStateView().showLoading();
	}

	@Override
	public BaseResult onProcess(int action, int type, Object... objects) {
		return null;
	}

	@Override
	public void onClick(View view) {
		// Separates the basket button from the title bar right icon, which carries the swapped
		// title_bar_optview id.
		switch (view.getId()) {
		case R.id.question_info_add:
			toggleBasket();
			break;
		case R.id.title_bar_optview:
			// When the virtual answer token is enabled, a tip broadcast is sent instead of opening
			// the picker.
			if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                BroadcastSender.sendVirtualTip();
            } else {
				EventLogger.logEvent("b_question_info_collect", null);
				showGroupPicker();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The event is logged before the null checks, so it is recorded even when no report screen
	 * opens.
	 */
	private void reportError() {
		EventLogger.logEvent("b_question_info_report_error", null);
		if (question == null || question.questionId == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("question_id", question.questionId);
		Fragment fragment = Fragment.instantiate(getActivity(),
				UploadErrorQuestionFragment.class.getName(), bundle);
        navigateTo((UploadErrorQuestionFragment) fragment);
	}

	/**
	 * Wraps the single question in a list for the group submitter. The loading view shown here is
	 * cleared in collectCallback.onResult.
	 */
	private void addToGroup(String groupId) {
		this.getUIFragmentHelper().getLoadingStateView().showLoading();
        List<QuestionItem> questionList = new ArrayList<QuestionItem>();
        questionList.add(question);
        personGroupService.submitWithCallback(groupId,
				questionList, collectCallback);
	}

    private void onGroupCreated(QuestionGroup group) {
        addToGroup(group.groupId);
    }

	/**
	 * Opens the name-entry fragment with an empty name. Once a name is saved, onGroupCreated adds
	 * this question to the new group.
	 */
	private void createGroup() {
		Bundle bundle = new Bundle();
		bundle.putString("groupname", "");
		bundle.putInt("type", 6);
		bundle.putString("title", "题组名称");
		QuestionGroupNameFragment nameFragment = (QuestionGroupNameFragment) QuestionGroupNameFragment.newFragment(
                getActivity(), QuestionGroupNameFragment.class, bundle);
		nameFragment.setCallback(new QuestionGroupNameFragment.OnNameSavedListener() {
			@Override
			public void onNameSaved(QuestionGroup group) {
				onGroupCreated(group);
			}
		});
		navigateTo(nameFragment);
	}

    /**
     * Passes a copy of the current recorders and the question id to RecorderFragment. On a saved
     * result, the layout is refreshed and recordersListener is told; unsaved results change
     * nothing.
     */
    private void openRecorder(){
        Bundle args = new Bundle();
        List<UserAccount> list = recorderLayout.getRecorders();
        if (list != null) {
            ArrayList<UserAccount> arr = new ArrayList<UserAccount>();
            arr.addAll((ArrayList<UserAccount>) list);
            args.putSerializable("recorders", arr);
        }
        args.putString("question_id", question.questionId);
        RecorderFragment fragment = (RecorderFragment) Fragment.instantiate(getActivity(),
                RecorderFragment.class.getName(), args);
        fragment.setRecorderCallback(new RecorderFragment.RecorderCallback() {
            @Override
            public void onRecordFinished(boolean saved, List<UserAccount> args) {
                if (saved) {
                    setRecorders(args);
                    if (recordersListener != null) {
                        recordersListener.onRecordersChanged((ArrayList<UserAccount>) args);
                    }
                }
            }
        });
        navigateTo(fragment);
    }

	/**
	 * Undoes the work of onCreateImpl: removes the repository and player listeners and stops the
	 * player. It also releases audio in the title page and unregisters the basket view.
	 */
	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		if (groupDialog != null && groupDialog.isShowing()) {
			groupDialog.dismiss();
		}
        if (homeworkBasketService != null) {
			homeworkBasketService.getListenerGroup().removeQuestionListener(groupListener);
        }
		if (audioPlayerService != null) {
			audioPlayerService.getListeners().removeListener(playListener);
			audioPlayerService.stop();
			audioPlayerService.pause();
		}
        if (titleWebView != null) {
            titleWebView.releaseAudio();
        }
		basketView.unregisterListeners();
	}

    /**
     * Chooses the label and icon from whether any recorders exist, and hides the voice layout when
     * there are none. Bounds are set by hand because setCompoundDrawables draws with the
     * drawable's existing bounds.
     */
    private void updateVoiceButton() {
        Drawable btIcon = getResources().getDrawable(R.drawable.bt_recorder_add);
        List<UserAccount> list = recorderLayout.getRecorders();
        if(list != null && !list.isEmpty()){
            analyzeVoiceAddText.setText("编辑语音");
            btIcon = getResources().getDrawable(R.drawable.bt_recorder_edit);
            voiceAnalyzeLayout.setVisibility(View.VISIBLE);
        } else {
            voiceAnalyzeLayout.setVisibility(View.GONE);
            analyzeVoiceAddText.setText("添加语音");
        }
        btIcon.setBounds(0, 0, btIcon.getMinimumWidth(), btIcon.getMinimumHeight());
        analyzeVoiceAddText.setCompoundDrawables(btIcon, null, null, null);
    }

    /**
     * Uses recorderLayout, so it must only be called after onViewCreatedImpl has bound the views;
     * it then refreshes the add/edit button.
     */
    public void setRecorders(List<UserAccount> recorders){
        recorderLayout.setRecorders(recorders);
        updateVoiceButton();
    }

    /**
     * A null listener is allowed; openRecorder checks for it before calling.
     */
    public void setRecordersListener(RecordersChangeListener recordersListener) {
        this.recordersListener = recordersListener;
    }

    /**
     * Told after the question was put into or taken out of the basket here.
     */
    public void setOnQuestionChangeListener(OnQuestionChangeListener listener) {
        this.questionChangeListener = listener;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        stopPlayback();
    }

    /**
     * Tells the page script in the title view to stop and resets its audio state, then pauses the
     * audio service only if it is playing.
     */
    public void stopPlayback(){
        if (titleWebView != null) {
            AnswerStyleHelper.callJavascript(titleWebView, "stopPlay");
            titleWebView.resetAudioState();
        }
        if(audioPlayerService != null && audioPlayerService.isPlaying()){
            audioPlayerService.pause();
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if(audioPlayerService != null){
            audioPlayerService.stop();
        }
        stopPlayback();
    }
}
