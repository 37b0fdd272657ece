/*
 * Manages up to MAX_RECORDERS voice clips for one question. Pressing and holding a button records
 * through VoiceRecorder, and finished clips are added to a RecorderFlowLayout that plays and
 * deletes them. Saving uploads each clip without a remote code, one at a time, through
 * QiniuUploader. It then posts a JSON list of codes and durations through loadData, whose result
 * arrives in onGet or onFail. The callback hears the outcome once through report: with the working
 * list after a successful save, otherwise from onDestroyImpl with the incoming list.
 */
package com.cyvorio.teacher.modules.homework;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.service.player.PlayerBus;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.UserAccount;
import com.cyvorio.teacher.base.media.recorder.VoiceRecorder;
import com.cyvorio.teacher.base.util.FileUtils;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.QiniuUploader;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.widgets.RecorderFlowLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Records, plays back and deletes the voice explanations of one question ("question_id"). "保存"
 * uploads the new recordings, stores the list for the question and reports (true, list); leaving
 * without saving reports (false, the list as it came in).
 */
public class RecorderFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    public interface RecorderCallback {
        void onRecordFinished(boolean success, List<UserAccount> recorders);
    }

    /**
     * Checked on press: once 5 clips are in the list, a further press shows a toast and doesn't
     * start recording.
     */
    private static final int MAX_RECORDERS = 5;
    /**
     * Limit handed to VoiceRecorder.start; reaching it ends the clip through the info listener.
     */
    private static final int MAX_DURATION = 60000;
    /**
     * Action id that ties loadData to onProcess, onGet and onFail.
     */
    private static final int TASK_SAVE = 1;

    private String questionId;
    /**
     * Copy of the "recorders" argument, reported when the user leaves without saving.
     */
    private ArrayList<UserAccount> originalRecorders = new ArrayList<UserAccount>();
    /**
     * Working list read by save, findPending, buildBody and the count check; it starts with the
     * same accounts as originalRecorders.
     */
    private ArrayList<UserAccount> recorders = new ArrayList<UserAccount>();
    private RecorderCallback callback;
    /**
     * Set by the first report call so that the save result isn't followed by the unsaved one from
     * onDestroyImpl.
     */
    private boolean reported;

    private RecorderFlowLayout recorderLayout;
    private TextView recordButton;
    private TextView hintText;
    private VoiceRecorder voiceRecorder;
    private PlayerBus playerBus;

    private final Handler levelHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The level is not drawn; a running recording only keeps the hint up to date.
        }
    };

    public void setRecorderCallback(RecorderCallback callback) {
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            questionId = args.getString("question_id");
            // Unchecked cast: the argument has to be an ArrayList of UserAccount.
            ArrayList<UserAccount> list = (ArrayList<UserAccount>) args.getSerializable("recorders");
            if (list != null) {
                originalRecorders.addAll(list);
                recorders.addAll(list);
            }
        }
        voiceRecorder = new VoiceRecorder(levelHandler);
        // A null result is tolerated; playback binding is then skipped in onViewCreatedImpl.
        playerBus = (PlayerBus) getActivity().getSystemService("player_bus");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("语音讲解");
        getTitleBar().setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return View.inflate(getActivity(), R.layout.fragment_recorder, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        recorderLayout = (RecorderFlowLayout) view.findViewById(R.id.hw2_recorder_list);
        recordButton = (TextView) view.findViewById(R.id.hw2_recorder_button);
        hintText = (TextView) view.findViewById(R.id.hw2_recorder_hint);
        if (playerBus != null) {
            recorderLayout.bindAudioController(playerBus);
        }
        recorderLayout.setDeleteViewVisible(true);
        recorderLayout.setRecorders(recorders);
        recordButton.setOnTouchListener(new RecordTouchListener());
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (voiceRecorder != null) {
            // Cancels any recording still running when the view goes away.
            voiceRecorder.cancel();
        }
        if (recorderLayout != null) {
            // Stops playback only if a clip is playing, then unbinds the layout from the player.
            if (recorderLayout.isPlaying() && playerBus != null) {
                playerBus.stop();
            }
            recorderLayout.unbindAudioController();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // After a successful save this call has no effect, because report has already run.
        report(false, originalRecorders);
    }

    private void report(boolean success, List<UserAccount> list) {
        if (reported) {
            return;
        }
        reported = true;
        if (callback != null) {
            // The callback gets its own list, so adding or removing entries in either list doesn't
            // affect the other.
            callback.onRecordFinished(success, new ArrayList<UserAccount>(list));
        }
    }

    private void save() {
        // Saving is ignored while a clip is being recorded.
        if (voiceRecorder.isRecording()) {
            return;
        }
        // The loading view stays up until onGet, onFail or an upload failure hides it.
        getUIFragmentHelper().getLoadingStateView().showLoading();
        uploadNext();
    }

    /**
     * Uploads the recordings that have no remote address yet, one after the other, then stores
     * the list for the question.
     */
    private void uploadNext() {
        final UserAccount pending = findPending();
        if (pending == null) {
            // Type 2 is passed through to loadData; the body is the only parameter and is read
            // back as params[0] in onProcess.
            loadData(TASK_SAVE, 2, buildBody());
            return;
        }
        // Each success stores the returned code on the account and calls uploadNext again, so
        // clips upload one after another. With 3 new clips there are 3 uploads, then one save
        // request.
        new QiniuUploader(getActivity()).upload(pending, new UploadListener() {
            @Override
            public void onSuccess(UploadTask task, final String result) {
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        pending.code = result;
                        // The chain stops if the fragment has lost its activity in the meantime.
                        if (getActivity() != null) {
                            uploadNext();
                        }
                    }
                });
            }

            @Override
            public void onFailure(UploadTask task, int code, String message, String rawCode) {
                // Codes already stored stay set after a failure, so another tap on save uploads
                // only the clips still missing.
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            hideLoading();
                            ToastUtils.showToast(getActivity(), "上传语音失败，请重试");
                        }
                    }
                });
            }
        });
    }

    private UserAccount findPending() {
        for (UserAccount account : recorders) {
            // A null or empty code marks a clip that isn't uploaded yet; clips that already have a
            // code are skipped.
            if (account.code == null || account.code.length() == 0) {
                return account;
            }
        }
        return null;
    }

    private String buildBody() {
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (UserAccount account : recorders) {
                JSONObject item = new JSONObject();
                item.put("src", account.code);
                // start holds the clip length set in onRecorded and is sent as the duration.
                item.put("duration", account.start);
                array.put(item);
            }
            object.put("audios", array);
            object.put("question_id", questionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public BaseResult onProcess(int action, int type, Object... params) {
        if (action == TASK_SAVE) {
            // Posts the body to the URL built from the login token; any other action yields null.
            String url = ApiUrls.getUploadTeacher2QuestionUrl(LoginUserHelper.getToken());
            return new ApiRequest<BaseResult>().post(url, (String) params[0], new BaseResult());
        }
        return null;
    }

    @Override
    public void onGet(int action, int type, BaseResult result) {
        super.onGet(action, type, result);
        hideLoading();
        if (action == TASK_SAVE) {
            ToastUtils.showToast(getActivity(), "保存成功");
            // Reports the working list, which now has a code on every clip, then closes; the
            // report in onDestroyImpl is then skipped.
            report(true, recorders);
            finish();
        }
    }

    @Override
    public void onFail(int action, int type, BaseResult result) {
        super.onFail(action, type, result);
        hideLoading();
        if (action == TASK_SAVE) {
            // The fragment stays open with its clips and stored codes, so the save can be retried.
            ToastUtils.showToast(getActivity(), "保存失败，请重试");
        }
    }

    /**
     * A positive length is a clip length from VoiceRecorder.stop. A value of -1 is shown as
     * missing permission, and any other value, such as 0, as too short.
     */
    private void onRecorded(int length) {
        if (length > 0) {
            UserAccount account = new UserAccount();
            // The local file path goes in name and code stays empty, which marks the clip for
            // upload on save.
            account.name = voiceRecorder.getRecordPath();
            account.start = length;
            recorderLayout.addRecorder(account);
        } else if (length == -1) {
            ToastUtils.showToast(getActivity(), "无录音权限");
        } else {
            ToastUtils.showToast(getActivity(), "录音时间太短");
        }
    }

    /**
     * Press and hold records; releasing records the clip, releasing above the button drops it.
     */
    private class RecordTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning false on ACTION_DOWN leaves the rest of the gesture unhandled, so
                    // no later ACTION_UP reaches this listener.
                    if (!FileUtils.isSdCardAvailable()) {
                        ToastUtils.showToast(getActivity(), "录音需要sdcard支持！");
                        return false;
                    }
                    if (recorders.size() >= MAX_RECORDERS) {
                        ToastUtils.showToast(getActivity(), "最多支持录制" + MAX_RECORDERS + "段语音");
                        return false;
                    }
                    try {
                        // The current time is added to the file name so that each clip gets a
                        // distinct name.
                        voiceRecorder.start(MAX_DURATION, "question_" + System.currentTimeMillis(),
                                new MediaRecorder.OnInfoListener() {
                                    @Override
                                    public void onInfo(MediaRecorder mr, int what, int extra) {
                                        // At the limit the clip is finished here as if the button
                                        // were released. The later ACTION_UP then finds no
                                        // recording and only resets the hint.
                                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                                            view.setSelected(false);
                                            hintText.setText("按住录音");
                                            onRecorded(voiceRecorder.stop());
                                        }
                                    }
                                }, null);
                    } catch (Exception e) {
                        // Cancel clears a partly started recorder before the failure toast is
                        // shown.
                        voiceRecorder.cancel();
                        ToastUtils.showToast(getActivity(), "录音失败");
                        return false;
                    }
                    view.setSelected(true);
                    hintText.setText("手指上滑，取消录音");
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // A negative y means the finger is above the button's top edge; releasing
                    // there discards the clip.
                    hintText.setText(event.getY() < 0 ? "松开手指，取消录音" : "手指上滑，取消录音");
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setSelected(false);
                    hintText.setText("按住录音");
                    // The recording may already have ended at the length limit.
                    if (!voiceRecorder.isRecording()) {
                        return true;
                    }
                    // A system cancel or a release above the button discards the clip; otherwise
                    // the clip is kept.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getY() < 0) {
                        voiceRecorder.cancel();
                    } else {
                        onRecorded(voiceRecorder.stop());
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
