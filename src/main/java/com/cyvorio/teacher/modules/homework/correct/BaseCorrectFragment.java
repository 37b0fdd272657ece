/*
 * Drives the shared screen for marking one question across many student answers: it builds a frame
 * around a content view supplied by a subclass, shows right, wrong and partial-score buttons, and
 * records voice comments that are uploaded and handed back to the subclass. Arguments are read in
 * onCreateImpl and onCreateViewImpl, views are bound in onViewCreatedImpl, and setAnswerList must
 * run after both because it reads the question, homework and views. Subclasses fill the empty
 * hooks such as getCurrentAnswer, onNextQuestion, onVoiceReady, updateState and
 * isHomeworkSubmitted, and the base code reads them to decide what to show and whether recording
 * is allowed. The submitted flag, set by scoring or committing, makes closing the panel broadcast
 * a change.
 */
package com.cyvorio.teacher.modules.homework.correct;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.network.NetworkProvider;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.HomeworkAnswers;
import com.cyvorio.teacher.base.bean.UserAccount;
import com.cyvorio.teacher.base.database.bean.HomeworkInfo;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.Message2;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.media.recorder.VoiceRecorder;
import com.cyvorio.teacher.base.download.DownloadScheduler;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.base.util.FileUtils;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.QiniuUploader;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.base.BaseGuideFragment;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkMarker;
import com.cyvorio.teacher.modules.message.EMChatFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseCorrectFragment extends BaseGuideFragment {
    protected QuestionItem questionItem;

    protected HomeworkItem homeworkItem;

    protected List<HomeworkInfo> answerList;

    public HomeworkAnswers answers;

    /**
     * Position, page number and total taken from the fragment arguments; openChat passes count and
     * showIndex minus one on to the chat screen.
     */
    public int index;

    public int count;

    public int studentIndex;

    public int showIndex;

    public boolean corrected;

    private RelativeLayout bottomPanel;

    private View summaryBottom;

    private View bottomCorrectPanel;

    private View commitButton;

    private View chatButton;

    private View recorderButton;

    private Dialog retryDialog;

    private RelativeLayout mainPanel;

    /**
     * Filled as a side effect of filterUncorrected, so it counts valid answers not yet marked in
     * the last list given to setAnswerList.
     */
    public int uncorrectedCount;

    private TextView nextButton, questionIndex, questionTotal;

    private TextView recordHint;

    private VoiceRecorder voiceRecorder;

    private ImageView micImage;

    private ImageView rightButton, halfRightButton, wrongButton, answerSheetVoice;

    /**
     * Twenty frames of the microphone animation; the handler picks one by message number.
     */
    private Drawable[] recordAnimFrames;

    /**
     * The last finished recording: name holds the file path, start the length from
     * VoiceRecorder.stop, and code the upload result once the upload succeeds.
     */
    private UserAccount audioFile;

    /**
     * Partial wake lock held only while a recording is running, so the CPU keeps working if the
     * screen goes off.
     */
    private PowerManager.WakeLock wakeLock;

    public boolean submitted = false;

    private View recordTips, topBar;

    /**
     * Start empty and are replaced, not merged, on each setAnswerList call.
     */
    public List<HomeworkInfo> correctedList = new ArrayList<HomeworkInfo>();

    public List<HomeworkInfo> uncorrectedList = new ArrayList<HomeworkInfo>();

    private DownloadScheduler downloadManager;

    private boolean hasOriginal;

    private TextView studentName;

    private PopupWindow halfRightPopup;
    /**
     * Pending partial score and status set by setScore; updateHalfRightIcon clears both to empty
     * strings.
     */
    public String percent;
    public String correctType;

    HomeworkMarker correctionHelper = new HomeworkMarker() {

    };

    public interface CorrectCallback {
        public void onAction();
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        hasOriginal = getArguments().getBoolean("hasOriginal");
    }

    @Override
    public final View onCreateViewImpl(Bundle bundle) {
        // Reading the arguments here means every field below is set before createContentView runs,
        // so subclasses can use them when building their view.
        questionItem = (QuestionItem) getArguments().getSerializable("questionItem");
        homeworkItem = (HomeworkItem) getArguments().getSerializable("homeworkItem");
        index = getArguments().getInt("index");
        showIndex = getArguments().getInt("showIndex");
        corrected = getArguments().getBoolean("corrected");
        count = getArguments().getInt("count");

        // answers and studentIndex are only replaced when the key is present; otherwise they keep
        // their earlier values, null on a fresh fragment.
        if (getArguments().containsKey("answers")) {
            answers = (HomeworkAnswers) getArguments().getSerializable("answers");
            studentIndex = getArguments().getInt("studentIndex");
        }
        // Looked up under a custom service name from the activity; setAnswerList calls submit on
        // it, so the activity has to supply it.
        downloadManager = (DownloadScheduler) getActivity().getSystemService("com.cyvorio.wb_downloader");
        View rootView = View.inflate(getActivity(), R.layout.layout_base_correct, null);
        mainPanel = (RelativeLayout) rootView.findViewById(R.id.base_correct_main_panel);

        // The subclass view fills the space between the top bar and the bottom bar; a null return
        // from the base createContentView adds nothing.
        View contentView = createContentView(bundle);
        if (contentView != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.base_correct_bottom);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.base_correct_toper);
            mainPanel.addView(contentView, layoutParams);
        }

        // Added after the content view, so the centred recording overlay draws above it in the
        // RelativeLayout.
        recordTips = View.inflate(getActivity(), R.layout.layout_recorder_progress_tips, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainPanel.addView(recordTips, layoutParams);

        micImage = (ImageView) recordTips.findViewById(R.id.recorder_progress_mic_image);
        recordHint = (TextView) recordTips.findViewById(R.id.recorder_progress_hint);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        rightButton = (ImageView) view.findViewById(R.id.base_correct_right);
        wrongButton = (ImageView) view.findViewById(R.id.base_correct_wrong);
        halfRightButton = (ImageView) view.findViewById(R.id.base_correct_halfright);
        chatButton = view.findViewById(R.id.correct_menu_chat);
        commitButton = view.findViewById(R.id.base_correct_commit);
        bottomPanel = (RelativeLayout) view.findViewById(R.id.base_correct_bottom);
        summaryBottom = view.findViewById(R.id.base_summary_bottom);
        bottomCorrectPanel = view.findViewById(R.id.base_correct_bottom_correct);
        recorderButton = view.findViewById(R.id.correct_menu_recorder_img);

        topBar = view.findViewById(R.id.base_correct_toper);
        questionIndex = (TextView) view.findViewById(R.id.answersheet_question_index);
        questionTotal = (TextView) view.findViewById(R.id.answersheet_question_total);
        nextButton = (TextView) view.findViewById(R.id.answersheet_question_next);
        answerSheetVoice = (ImageView) view.findViewById(R.id.answersheet_question_voice);
        studentName = (TextView) view.findViewById(R.id.answersheet_student_name);

        // One shared listener handles every button here and the three popup buttons, switching on
        // the view id.
        nextButton.setOnClickListener(clickListener);

        rightButton.setOnClickListener(clickListener);
        wrongButton.setOnClickListener(clickListener);
        halfRightButton.setOnClickListener(clickListener);
        chatButton.setOnClickListener(clickListener);
        commitButton.setOnClickListener(clickListener);
        summaryBottom.setOnClickListener(clickListener);

        // Press-and-hold recording is driven by touch events rather than clicks so that sliding up
        // can cancel.
        recorderButton.setOnTouchListener(new VoiceTouchListener());
        // The recorder is given the main-thread handler below, which sets the microphone frame
        // from each message it receives.
        voiceRecorder = new VoiceRecorder(handler);

        wakeLock = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "voice");

        recordAnimFrames = new Drawable[]{
                getResources().getDrawable(R.drawable.record_animate_01), getResources().getDrawable(R.drawable.record_animate_02),
                getResources().getDrawable(R.drawable.record_animate_03), getResources().getDrawable(R.drawable.record_animate_04),
                getResources().getDrawable(R.drawable.record_animate_05), getResources().getDrawable(R.drawable.record_animate_06),
                getResources().getDrawable(R.drawable.record_animate_07), getResources().getDrawable(R.drawable.record_animate_08),
                getResources().getDrawable(R.drawable.record_animate_09), getResources().getDrawable(R.drawable.record_animate_10),
                getResources().getDrawable(R.drawable.record_animate_11), getResources().getDrawable(R.drawable.record_animate_12),
                getResources().getDrawable(R.drawable.record_animate_13), getResources().getDrawable(R.drawable.record_animate_14),
                getResources().getDrawable(R.drawable.record_animate_15), getResources().getDrawable(R.drawable.record_animate_16),
                getResources().getDrawable(R.drawable.record_animate_17), getResources().getDrawable(R.drawable.record_animate_18),
                getResources().getDrawable(R.drawable.record_animate_19), getResources().getDrawable(R.drawable.record_animate_20),};
        recorderButton.setVisibility(View.VISIBLE);
        nextButton.setText("全部");
        // When showing already-marked answers there is no other list to jump to, so the button is
        // hidden.
        if (corrected) {
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hook for subclasses; the returned view is placed in the main panel by onCreateViewImpl.
     */
    public View createContentView(Bundle bundle) {
        return null;
    }

    /**
     * Status codes match setScore calls from the click listener: "2" is right, "0" is wrong and
     * "1" is a partial score. For "1" the half-right image is left as updateHalfRightIcon set it;
     * an answer where isNotCancelled is false just gets all three plain images and no answer sheet
     * icon update.
     */
    public void showAnswerState(HomeworkInfo infoItem) {
        if (!infoItem.isNotCancelled()) {
            resetCorrectButtons();
        } else {
            String status = infoItem.status;
            if ("2".equals(status)) {
                rightButton.setImageResource(R.drawable.corrected_right);
                halfRightButton.setImageResource(R.drawable.correct_halfright);
                wrongButton.setImageResource(R.drawable.correct_wrong);
            } else if ("0".equals(status)) {
                rightButton.setImageResource(R.drawable.correct_right);
                halfRightButton.setImageResource(R.drawable.correct_halfright);
                wrongButton.setImageResource(R.drawable.corrected_wrong);
            } else if ("1".equals(status)) {
                rightButton.setImageResource(R.drawable.correct_right);
                wrongButton.setImageResource(R.drawable.correct_wrong);
            }

            updateAnswerSheetIcon(infoItem);
        }
    }

    private void resetCorrectButtons() {
        rightButton.setImageResource(R.drawable.correct_right);
        halfRightButton.setImageResource(R.drawable.correct_halfright);
        wrongButton.setImageResource(R.drawable.correct_wrong);
    }

    public void setCorrectButtonsEnabled(boolean enable) {
        rightButton.setEnabled(enable);
        wrongButton.setEnabled(enable);
        halfRightButton.setEnabled(enable);
    }

    /**
     * The index parameter shadows the field and is shown one-based: index 0 with four entries in
     * the answer list shows "1" and "/4", and the summary entry counts in that total.
     * getAnswerList must already be non-null.
     */
    public void showQuestion(int index) {
        HomeworkInfo item = getCurrentAnswer();
        if (item != null) {
            // Entries at position 1 or 2, such as the summary added by createSummaryAnswer, skip
            // the marking buttons; other entries enable them only when isValidState holds.
            if (item.position != 1 && getCurrentAnswer().position != 2) {
                onCorrectChanged();
                setCorrectButtonsEnabled(item.isValidState());
                if (item.isValidState()) {
                    showAnswerState(item);
                }
                // updateHalfRightIcon calls equals on its argument, so creatorName must not be
                // null here.
                updateHalfRightIcon(item.creatorName);
            }
        }

        if (item != null) {
            studentName.setText(item.className);
        }
        questionIndex.setText((index + 1) + "");
        questionTotal.setText("/" + getAnswerList().size());
        studentName.setVisibility(View.VISIBLE);
        if (item != null) {
            updateAnswerSheetIcon(item);
        }
    }

    /**
     * Any status other than the three codes, including null, hides the icon.
     */
    private void updateAnswerSheetIcon(HomeworkInfo item) {
        String status = item.status;
        if ("2".equals(status)) {
            answerSheetVoice.setImageResource(R.drawable.icon_answersheet_right);
            answerSheetVoice.setVisibility(View.VISIBLE);
        } else if ("0".equals(status)) {
            answerSheetVoice.setImageResource(R.drawable.icon_answersheet_wrong);
            answerSheetVoice.setVisibility(View.VISIBLE);
        } else if ("1".equals(status)) {
            answerSheetVoice.setImageResource(R.drawable.icon_answersheet_half);
            answerSheetVoice.setVisibility(View.VISIBLE);
        } else {
            answerSheetVoice.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
    }

    @Override
    public void onPanelClosed(View view) {
        super.onPanelClosed(view);
        // submitted is set by setScore or submitCorrection. Closing this page then broadcasts
        // the change.
        if (submitted) {
            BroadcastSender.sendHomeworkCorrectChanged();
        }
    }

    public List<HomeworkInfo> getAnswerList() {
        return answerList;
    }

    /**
     * Position 2 marks the summary page, which showQuestion skips when updating the marking
     * buttons. Its owner is the answers field, which may still be null.
     */
    private HomeworkInfo createSummaryAnswer(HomeworkAnswers answers) {
        HomeworkInfo infoItem = new HomeworkInfo();
        infoItem.owner = answers;
        infoItem.position = 2;
        infoItem.className = "小结";
        return infoItem;
    }

    /**
     * Answers of the virtual homework: one per trial student, none corrected yet.
     */
    protected List<HomeworkInfo> createVirtualAnswers(int count) {
        // Ids and names are numbered from zero and from one: count 2 gives virtual_answer_0 and
        // virtual_answer_1, named 体验学生1 and 体验学生2. questionItem and homeworkItem must already be
        // read from the arguments, and a count of zero gives an empty list.
        List<HomeworkInfo> list = new ArrayList<HomeworkInfo>();
        for (int i = 0; i < count; i++) {
            HomeworkInfo infoItem = new HomeworkInfo();
            infoItem.itemId = "virtual_answer_" + i;
            infoItem.a = infoItem.itemId;
            infoItem.c = "virtual_student_" + i;
            infoItem.createTime = questionItem.questionId;
            infoItem.p = questionItem.questionId;
            infoItem.remark = homeworkItem.homeworkId;
            infoItem.o = homeworkItem.homeworkId;
            infoItem.className = "体验学生" + (i + 1);
            list.add(infoItem);
        }
        return list;
    }

    /**
     * Answers failing isValidState are dropped from both lists. For example, with five answers
     * where three are valid and isNotCancelled, one is valid but not, and one is invalid,
     * correcting mode shows the single unmarked answer followed by the summary page.
     */
    public void setAnswerList(List<HomeworkInfo> infoItems) {
        List<HomeworkInfo> resultList = new ArrayList<HomeworkInfo>();
        correctedList = filterCorrected(infoItems);
        uncorrectedList = filterUncorrected(infoItems);

        if (corrected) {
            resultList.addAll(correctedList);
        } else {
            resultList.addAll(uncorrectedList);
        }

        // This check runs before the summary entry is added, so in correcting mode it means
        // nothing is left to mark and only the summary bar is shown.
        if (resultList.size() == 0) {
            setSummaryHidden(false);
            setTopBarVisibility(View.GONE);
        }

        // While correcting, a summary page follows the last answer
        if (!corrected) {
            resultList.add(createSummaryAnswer(answers));
        } else {
            // nextButton must already be bound, so this call has to follow onViewCreatedImpl.
            nextButton.setVisibility(View.GONE);
        }

        answerList = resultList;

        // Downloads for the whole list, summary entry included, are only queued while the network
        // is available; offline nothing is queued here.
        if (NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            downloadManager.submit(questionItem.questionId, answerList, null);
        }
    }

    private List<HomeworkInfo> filterUncorrected(List<HomeworkInfo> infoItems) {
        List<HomeworkInfo> resultList = new ArrayList<>();
        for (int i = 0; i < infoItems.size(); i++) {
            HomeworkInfo infoItem = infoItems.get(i);
            if (infoItem.isValidState() && !infoItem.isNotCancelled()) {
                resultList.add(infoItem);
            }
        }
        uncorrectedCount = resultList.size();
        return resultList;
    }

    private List<HomeworkInfo> filterCorrected(List<HomeworkInfo> infoItems) {
        List<HomeworkInfo> resultList = new ArrayList<>();
        for (int i = 0; i < infoItems.size(); i++) {
            HomeworkInfo infoItem = infoItems.get(i);
            if (infoItem.isValidState() && infoItem.isNotCancelled()) {
                resultList.add(infoItem);
            }
        }
        return resultList;
    }

    public void onChatClicked() {
        openChat();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.answersheet_question_next:
                    onNextQuestion();
                    break;
                case R.id.base_correct_right:
                    // The first argument becomes correctType and the second the percent: right is
                    // status "2" at 100, wrong is status "0" at 0.
                    setScore("2", "100");
                    break;
                case R.id.base_correct_wrong:
                    setScore("0", "0");
                    break;
                // The three percentage buttons live in the half-right popup, so it is closed
                // before the partial score "1" is recorded.
                case R.id.base_correct_twenty_percent:
                    if (halfRightPopup != null && halfRightPopup.isShowing()) {
                        halfRightPopup.dismiss();
                    }
                    setScore("1", "20");
                    break;
                case R.id.base_correct_fifty_percent:
                    if (halfRightPopup != null && halfRightPopup.isShowing()) {
                        halfRightPopup.dismiss();
                    }
                    setScore("1", "50");
                    break;
                case R.id.base_correct_eithty_percent:
                    if (halfRightPopup != null && halfRightPopup.isShowing()) {
                        halfRightPopup.dismiss();
                    }
                    setScore("1", "80");
                    break;
                // Tapping the half-right button again replaces the open popup with a fresh one
                // instead of toggling it.
                case R.id.base_correct_halfright:
                    if (halfRightPopup != null && halfRightPopup.isShowing()) {
                        halfRightPopup.dismiss();
                    }
                    showHalfRightPopup(v);
                    break;
                case R.id.correct_menu_chat:
                    onChatClicked();
                    break;
                case R.id.base_correct_commit:
                    submitCorrection();
                    break;
                case R.id.base_summary_bottom:
                    onSummaryClicked();
                    break;
            }
        }
    };

    /**
     * Base returns null; openChat and showQuestion then do nothing for the current answer, and a
     * recording start fails into the catch in VoiceTouchListener.
     */
    public HomeworkInfo getCurrentAnswer() {
        return null;
    }

    /**
     * A null list skips the five-recording limit check on touch down.
     */
    public List<UserAccount> getVoiceRecords() {
        return null;
    }

    public void onNextQuestion() {

    }

    /**
     * When the current answer has an id, its sortOrder and count fields are overwritten on the
     * object itself before it is passed on; for example showIndex 3 stores count 2. The chat
     * message is built either way, with messageType 2, the class name as body and the subject name
     * as sender.
     */
    public void openChat() {
        if (getCurrentAnswer() != null) {
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(getCurrentAnswer().itemId)) {
                HomeworkInfo infoItem = getCurrentAnswer();
                infoItem.sortOrder = count;
                infoItem.count = showIndex - 1;

                bundle.putSerializable("answerItem", infoItem);
                bundle.putSerializable("questionItem", questionItem);
                bundle.putSerializable("homeworkItem", homeworkItem);
            }

            Message2 message = new Message2();
            message.title = getCurrentAnswer().title;
            message.messageType = 2;
            message.body = getCurrentAnswer().className;
            message.sender = getCurrentAnswer().subjectName;
            bundle.putSerializable("chatItem", message);
            navigateTo((EMChatFragment) Fragment.instantiate(getActivity(), EMChatFragment.class.getName(), bundle));
        }
    }


    /**
     * Returning true from ACTION_DOWN keeps MOVE, UP and CANCEL events coming for the gesture;
     * returning false ends it, so the early refusals below never start a recording.
     */
    class VoiceTouchListener implements View.OnTouchListener {

        @SuppressLint({"Wakelock", "ClickableViewAccessibility"})
        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The checks run in order: the homework must be submitted, which the base
                    // method always denies, then external storage must be present, then fewer than
                    // five recordings may exist.
                    if (!isHomeworkSubmitted()) {
                        ToastUtils.postShortToast(BaseApp.getAppContext(), "学生还没有提交作业");
                        return false;
                    }

                    if (!FileUtils.isSdCardAvailable()) {
                        ToastUtils.postShortToast(getActivity(), "发送语音需要sdcard支持！");
                        return false;
                    }

                    if (getVoiceRecords() != null && getVoiceRecords().size() == 5) {
                        ToastUtils.postShortToast(getActivity(), "最多支持录制5段语音");
                        return false;
                    }

                    try {
                        view.setSelected(true);
                        recordTips.setVisibility(View.VISIBLE);
                        recordHint.setText(getString(R.string.move_up_to_cancel));
                        recordHint.setBackgroundColor(0);
                        // The wake lock is acquired before the recorder starts. It is released on
                        // UP/CANCEL while recording, when the cap is reached, or in the catch
                        // below if start fails.
                        wakeLock.acquire();
                        String sayid = getCurrentAnswer().itemId;
                        // Recording is capped at 60000 ms, one minute, and named from the current
                        // answer id with commas turned into underscores.
                        voiceRecorder.start(60000, sayid.replace(",", "_")
                                , new MediaRecorder.OnInfoListener() {
                                    @Override
                                    public void onInfo(MediaRecorder mr, int what, int extra) {
                                        switch (what) {
                                            // At the cap, the recording is stopped at once and
                                            // handled like a normal release: a positive length is
                                            // uploaded, -1 means no permission and anything else
                                            // is too short. Nothing is uploaded when no user is
                                            // logged in.
                                            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                                                view.setSelected(false);
                                                recordTips.setVisibility(View.GONE);
                                                if (wakeLock.isHeld()) {
                                                    wakeLock.release();
                                                }
                                                try {
                                                    if (LoginUserHelper.getLoginUser() != null) {
                                                        int length = voiceRecorder.stop();
                                                        if (length > 0) {
                                                            audioFile = new UserAccount();
                                                            audioFile.name = voiceRecorder.getRecordPath();
                                                            audioFile.start = length;
                                                            uploadVoice();
                                                            ToastUtils.postShortToast(getActivity(), "录音最长时间1分钟时间");
                                                        } else if (length == -1) {
                                                            ToastUtils.postShortToast(getActivity(), "无录音权限");
                                                        } else {
                                                            ToastUtils.postShortToast(getActivity(), "录音时间太短");
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    ToastUtils.postShortToast(getActivity(), "发送失败，请检测服务器是否连接");
                                                }
                                                break;
                                        }
                                    }
                                }
                                , new MediaRecorder.OnErrorListener() {
                                    @Override
                                    public void onError(MediaRecorder mr, int what, int extra) {
                                    }
                                });
                    } catch (Exception e) {
                        // Undoes the start: clears the pressed state, frees the wake lock and
                        // cancels the recorder so no half-started recording remains.
                        view.setSelected(false);
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                        if (voiceRecorder != null) {
                            voiceRecorder.cancel();
                        }
                        ToastUtils.postShortToastRes(getActivity(), R.string.recoding_fail);
                        return false;
                    }
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    // Dragging above the button means the recording will be cancelled
                    if (event.getY() < 0) {
                        recordHint.setText(getString(R.string.release_to_cancel));
                        recordHint.setBackgroundResource(R.drawable.chat_recording_text_hint_bg);
                    } else {
                        recordHint.setText(getString(R.string.move_up_to_cancel));
                        recordHint.setBackgroundColor(0);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Nothing to finish if recording never started or the one-minute cap already
                    // stopped it; break falls through to return false.
                    if (!voiceRecorder.isRecording()) {
                        break;
                    }
                    view.setSelected(false);
                    recordTips.setVisibility(View.GONE);
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    // Releasing above the button's top edge discards the recording, matching the
                    // hint shown during MOVE.
                    if (event.getY() < 0) {
                        voiceRecorder.cancel();
                    } else {
                        try {
                            if (LoginUserHelper.getLoginUser() == null) {
                                return true;
                            }
                            // The recorder is stopped 300 ms after release rather than at once;
                            // the length it returns then decides between upload and the two error
                            // toasts.
                            HandlerUtils.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int length = voiceRecorder.stop();
                                    if (length > 0) {
                                        audioFile = new UserAccount();
                                        audioFile.name = voiceRecorder.getRecordPath();
                                        audioFile.start = length;
                                        uploadVoice();
                                    } else if (length == -1) {
                                        ToastUtils.postShortToast(getActivity(), "无录音权限");
                                    } else {
                                        ToastUtils.postShortToast(getActivity(), "录音时间太短");
                                    }
                                }
                            }, 300);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                // Any other action cancels a recording in progress.
                default:
                    if (voiceRecorder != null) {
                        voiceRecorder.cancel();
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Hook for subclasses; nothing in the base class calls it.
     */
    public void showAnswer(int showIndex, HomeworkInfo answerItem, boolean corrected) {

    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is used directly as an index, so it must be between 0 and 19 for the twenty
            // frames.
            micImage.setImageDrawable(recordAnimFrames[msg.what]);
        }
    };

    /**
     * Only records the choice and sets submitted; saving the mark is left to overrides.
     */
    public void setScore(String status, String percentStr) {
        submitted = true;
        percent = percentStr;
        correctType = status;
    }

    /**
     * Reads the audioFile field, so a retry from the failure dialog uploads the same recording
     * unless a newer one has replaced it. Callbacks post back to the main thread before touching
     * views, and each outcome is also reported as an analytics event whose result value is either
     * success or fail with the message.
     */
    private void uploadVoice() {
        final Map<String, String> params = new HashMap<String, String>();
        getLoadingView().showLoading();
        new QiniuUploader(getActivity()).upload(audioFile, new UploadListener() {
            @Override
            public void onStart(UploadTask uploadTask) {
            }

            @Override
            public void onProgress(UploadTask uploadTask, double progress) {

            }

            @Override
            public void onSuccess(UploadTask uploadTask, final String result) {
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        hideRecordTips();
                        hideLoading();
                        // The upload result is stored on the recording before onVoiceReady hands
                        // it to the subclass.
                        audioFile.code = result;
                        onVoiceReady(audioFile);
                    }
                });
                params.put("result", "success");
                MobclickAgent.onEvent(BaseApp.getAppContext(), "r_qiniu_upload_file", params);
            }

            @Override
            public void onFailure(UploadTask uploadTask, int code, String message, String rawCode) {
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        hideRecordTips();
                        hideLoading();
                        showUploadFailedDialog();
                    }
                });
                params.put("result", "fail:" + message);
                MobclickAgent.onEvent(BaseApp.getAppContext(), "r_qiniu_upload_file", params);
            }

            @Override
            public void onRetry(UploadTask uploadTask, int code, String message, String rawCode) {

            }
        });
    }

    /**
     * Any earlier dialog is closed first so only one retry prompt is ever showing.
     */
    private void showUploadFailedDialog() {
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                if (retryDialog != null && retryDialog.isShowing()) {
                    retryDialog.dismiss();
                }

                retryDialog = DialogHelper2.createConfirmDialog(getActivity(), "上传失败", "重试", "放弃",
                        "上传失败，是否重试？", new DialogHelper2.DialogButtonListener() {
                            @Override
                            public void onButtonClick(Dialog dialog, int index) {
                                // Index 0 retries the upload; any other index just closes the
                                // dialog.
                                if (index == 0) {
                                    uploadVoice();
                                }
                                retryDialog.dismiss();
                            }
                        });
                retryDialog.show();
            }
        });
    }

    public void onVoiceReady(UserAccount voiceItem) {

    }

    public void onCorrectChanged() {

    }

    /**
     * The last answer has been corrected: its buttons show the final state, then subclasses
     * check whether anything is left.
     */
    public void finishCorrect(HomeworkInfo answer) {
        // Shows the final marking state before updateState runs.
        showAnswerState(answer);
        updateState();
    }

    public void updateState() {
    }

    /**
     * Marks the page as changed so closing it broadcasts; overrides do the actual commit.
     */
    public void submitCorrection() {
        submitted = true;
    }

    /**
     * Base always returns false, so recording is refused until a subclass overrides this.
     */
    public boolean isHomeworkSubmitted() {
        return false;
    }

    /**
     * Only "20", "50" and "80" get their own icons; anything else shows the plain half-right
     * image. The parameter shadows the field; afterwards both the pending percent and correctType
     * are reset to empty, so a score picked before switching answers is dropped.
     */
    public void updateHalfRightIcon(String percent) {
        if (percent.equals("20")) {
            halfRightButton.setImageResource(R.drawable.correct_twenty_persent_icon);
        } else if (percent.equals("50")) {
            halfRightButton.setImageResource(R.drawable.correct_fifty_persent_icon);
        } else if (percent.equals("80")) {
            halfRightButton.setImageResource(R.drawable.correct_eighty_persent_icon);
        } else {
            halfRightButton.setImageResource(R.drawable.correct_halfright);
        }

        this.percent = "";
        correctType = "";
    }

    private void showHalfRightPopup(View view) {
        if (halfRightPopup != null && halfRightPopup.isShowing()) {
            halfRightPopup.dismiss();
        }
        View popupView = getInflater().inflate(R.layout.layout_halfright_pop_window, null, false);

        popupView.findViewById(R.id.base_correct_twenty_percent).setOnClickListener(clickListener);
        popupView.findViewById(R.id.base_correct_fifty_percent).setOnClickListener(clickListener);
        popupView.findViewById(R.id.base_correct_eithty_percent).setOnClickListener(clickListener);

        // The popup is 250 by 76 dp and focusable; the empty background drawable together with
        // outside touch lets a tap outside close it.
        halfRightPopup = new PopupWindow(popupView, ActivityUtil.dip2px(250), ActivityUtil.dip2px(76), true);
        halfRightPopup.setOutsideTouchable(true);
        halfRightPopup.setBackgroundDrawable(new BitmapDrawable());
        halfRightPopup.setAnimationStyle(R.style.PopupAnimation);
        // Anchored to the bottom of the window and raised 67 dp.
        halfRightPopup.showAtLocation(view, Gravity.BOTTOM, 0, ActivityUtil.dip2px(67));
    }

    public void setTopBarVisibility(int visibility) {
        topBar.setVisibility(visibility);
    }

    /**
     * Also called from upload callbacks, hence the null check before touching the overlay.
     */
    private void hideRecordTips() {
        if (recordTips != null) {
            recordTips.setVisibility(View.GONE);
        }
    }

    /**
     * The summary bar is the last step of correcting: tapping it closes the correction screen.
     */
    public void onSummaryClicked() {
        finish();
    }

    /**
     * Needs summaryBottom bound, so setAnswerList may only call it after onViewCreatedImpl.
     */
    public void setSummaryHidden(boolean hidden) {
        summaryBottom.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

}
