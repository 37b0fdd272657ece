/*
 * Sends homework corrections and comments to the server. Picture files are uploaded one after
 * another through the upload system service, and each returned key is stored on its UploadItem.
 * After the last upload, the score, rate and keys (or the comment and keys) are posted as one
 * entry of a correct_list JSON body. Results go to the caller's listener and to the shared
 * HomeworkEventDispatcher. Answers are marked through separate endpoints on new threads, and the
 * HomeworkInfo row is saved afterwards. Network posts run off the main thread. pendingIndex is one
 * field for all upload sequences.
 */
package com.cyvorio.teacher.modules.homework.correct2;

import android.text.TextUtils;

import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.log.Logger;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.cyvorio.teacher.base.database.bean.HomeworkInfo;
import com.cyvorio.teacher.base.database.dao.AnswerItemDao;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.util.DatabaseManager;
import com.cyvorio.teacher.base.util.FileUtils;
import com.cyvorio.teacher.base.utils.ThreadPool;
import com.cyvorio.teacher.base.http.services.OnlineServices;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.homework.correct.UICallback;
import com.cyvorio.teacher.modules.homework.services.AnswerListener;
import com.cyvorio.teacher.modules.homework.services.CollectService;
import com.solsabex.framework.utils.HandlerUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CorrectionServiceImpl implements CorrectionService, CollectService {
    /**
     * Keyed by whatever id callers pass to putTask; entries are removed only by clearTasks.
     */
    private HashMap<String, UploadTask> tasks = new HashMap<>();
    /**
     * Fetched from the app context on the first startUpload and then reused.
     */
    private com.cyvorio.base.service.upload.UploadService uploadClient;
    private HomeworkEventDispatcher eventDispatcher = new HomeworkEventDispatcher();
    /**
     * Index of the next picture to upload. startUpload resets it to 0 and uploadNext advances it;
     * being a single field, it tracks only the most recently started sequence.
     */
    private int pendingIndex = 0;

    public CorrectionServiceImpl() {
    }

    @Override
    public UploadTask getTask(String path) {
        return tasks.get(path);
    }

    @Override
    public void putTask(String path, UploadTask task) {
        tasks.put(path, task);
    }

    @Override
    public void uploadCorrection(final HomeworkInfo homework, final String score,
                                 final String rate, final List<File> files, final ListEventListener callback) {
        final List<CorrectionItem> items = new ArrayList<>();
        String[] keys = homework.endTime.split(",");
        final CorrectionItem item = new CorrectionItem();
        item.pictures = new ArrayList<>();
        item.answer = homework;
        item.score = score;
        item.rate = rate;
        for(int i=0; i < files.size(); i++) {
            UploadItem up = new UploadItem();
            up.file = files.get(i);
            // Files beyond the number of stored keys keep the UploadItem default key.
            if(i < keys.length)
                up.key = keys[i];
            item.pictures.add(up);
        }
        items.add(item);

        // With nothing to upload there is no onPrepare call; only the final post runs.
        if (files.isEmpty()) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    uploadCorrectionList(items, callback);
                }
            });
            return;
        }

        // onStart reports prepare, onSuccess (after the last picture) posts the list, and
        // onFailure reports an update.
        startUpload(item, new com.cyvorio.base.service.upload.UploadListener() {

            @Override
            public void onProgress(com.cyvorio.base.service.upload.UploadTask request, double progress) {

            }

            @Override
            public void onStart(com.cyvorio.base.service.upload.UploadTask request) {
                if(callback != null) {
                    callback.onPrepare(items);
                }
                getEventDispatcher().notifyPrepare(items);
            }

            @Override
            public void onSuccess(com.cyvorio.base.service.upload.UploadTask request, String key) {
                // The post does blocking network I/O, so it runs on the thread pool rather than
                // inside the upload callback.
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        uploadCorrectionList(items, callback);
                    }
                });
            }

            @Override
            public void onFailure(com.cyvorio.base.service.upload.UploadTask request, int errorCode, String msg, String extra) {
                if (callback != null) {
                    callback.onUpdate(items);
                }
                getEventDispatcher().notifyUpdate(items);
            }

            @Override
            public void onRetry(com.cyvorio.base.service.upload.UploadTask request, int errorCode, String msg, String extra) {

            }
        });
    }

    /**
     * Builds {"correct_list":[{answer_id, correct_score, correct_rate, correct_pics}]} from the
     * items that have an answer and posts it synchronously, so it must run off the main thread.
     * Listener and dispatcher calls happen on the calling thread. On success each answer is
     * updated in memory, its local picture files are deleted and onFinish fires. A rejected
     * response or any exception fires onUpdate. A null or empty list sends nothing, but the
     * analytics event is still recorded.
     */
    private void uploadCorrectionList(List<CorrectionItem> list, ListEventListener callback) {
        long startTime = System.currentTimeMillis();
        HashMap map = new HashMap();
        String failReason = "";
        try {
            if(list != null && !list.isEmpty()) {
                try {
                    JSONObject params = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    Map<String, Integer> scrollToRef = new HashMap<>();
                    for (int i=0; i < list.size(); i++) {
                        CorrectionItem item = list.get(i);
                        if(item.answer != null) {
                            JSONObject obj = new JSONObject();
                            obj.put("answer_id", item.answer.itemId);
                            obj.put("correct_score", item.score);
                            obj.put("correct_rate", item.rate);
                            if(item.pictures != null) {
                                JSONArray imgs = new JSONArray();
                                for (int j=0;j < item.pictures.size(); j++) {
                                    // Keys come either from the upload sequence or from the
                                    // endTime prefill; files skipped during upload keep the
                                    // prefilled key.
                                    imgs.put(item.pictures.get(j).key);
                                }
                                obj.put("correct_pics", imgs);
                            }
                            jsonArray.put(obj);
                        }
                    }
                    params.put("correct_list", jsonArray);
                    String uploadStr = params.toString();
                    Logger.debug("uploadStr",uploadStr);

                    DatabaseManager.setDebugTag("uploadJson: " + uploadStr);
                    String url = ApiUrls.getCorrectUrl(LoginUserHelper.getToken());
                    ApiRequest<BaseResult> request = new ApiRequest<>();
                    BaseResult resp = request.post(url, uploadStr, new BaseResult());
                    if (resp.isAvailable()) {
                        for (int i=0; i < list.size(); i++) {
                            CorrectionItem item = list.get(i);
                            if(item.answer != null) {
                                // The HomeworkInfo's status, creatorName and endTime receive the
                                // score, the rate and the joined keys; this method does not save
                                // the object.
                                item.answer.status = item.score;
                                item.answer.creatorName = item.rate;

                                StringBuffer sb = new StringBuffer();
                                // pictures must be non-null here. Keys are joined with commas,
                                // e.g. k1,k2,k3, and each uploaded file is deleted from disk.
                                for(int j=0; j < item.pictures.size(); j++) {
                                    if (j == 0) {
                                        sb.append(item.pictures.get(j).key);
                                    } else {
                                        sb.append("," + item.pictures.get(j).key);
                                    }
                                    FileUtils.deleteFile(item.pictures.get(j).file.getAbsolutePath());
                                }
                                item.answer.endTime = sb.toString();
                            }
                        }
                        map.put("result", "success");
                        if (callback != null) {
                            callback.onFinish(list);
                        }
                        getEventDispatcher().notifyFinish(list);
                    } else {
                        // The failure text records the status code and, when present, the server
                        // error code, e.g. "fail(statusCode = 200 , rawCode = E1)".
                        StringBuilder sb = new StringBuilder();
                        sb.append("(statusCode = ").append(resp.getStatusCode());
                        if (!TextUtils.isEmpty(resp.getErrorCode())) {
                            sb.append(" , rawCode = ").append(resp.getErrorCode()).append(")");
                        } else {
                            sb.append(")");
                        }
                        map.put("result", "fail" + sb.toString());
                        if (callback != null) {
                            callback.onUpdate(list);
                        }
                        getEventDispatcher().notifyUpdate(list);
                    }
                } catch (Exception e) {
                    // failReason changes only on an exception; otherwise the finally block logs
                    // its initial value.
                    failReason = "exception";
                    map.put("result", "fail(" + failReason + ")");
                    if (callback != null) {
                        callback.onUpdate(list);
                    }
                    getEventDispatcher().notifyUpdate(list);
                }
            }
        } finally {
            // the reason and the request time are reported after every call
            DatabaseManager.setDebugTag("upload fail reason: " + failReason);
            // Elapsed time in seconds with a fraction, e.g. 1530 ms becomes "1.53".
            map.put("reqTime", "" + (System.currentTimeMillis()- startTime)/1000.0);
            MobclickAgent.onEvent(BaseApp.getAppContext(), "EVENT_PHONE_UPLOAD_CORRECT", map);
        }
    }

    @Override
    public void markAnswerAsChecked(final HomeworkInfo homework, final QuestionResultListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls.getPraiseAnswerUrl(LoginUserHelper.getToken());
                JSONObject json = new JSONObject();
                try {
                    // A JSON error only leaves answer_id out; the request is still sent.
                    json.put("answer_id", homework.itemId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String str = json.toString();

                ApiRequest<BaseResult> request = new ApiRequest<>();
                BaseResult response = request.post(url, str, new BaseResult());
                if (response.isAvailable()) {
                    // f becomes "1" only on success, but the row is saved and the listener
                    // called either way.
                    homework.f = "1";
                }
                saveAnswer(homework);
                listener.onQuestionResult(homework, response);
            }
        });
        thread.start();
    }

    @Override
    public void markAnswerAsReviewed(final HomeworkInfo homework, final QuestionResultCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls.getRecommendAnswerUrl(LoginUserHelper.getToken());
                JSONObject json = new JSONObject();
                try {
                    json.put("answer_id", homework.itemId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String str = json.toString();

                ApiRequest<BaseResult> request = new ApiRequest<>();
                BaseResult response = request.post(url, str, new BaseResult());
                if (response.isAvailable()) {
                    // g becomes "1" only on success; the row is saved and the result
                    // reported regardless.
                    homework.g = "1";
                }
                saveAnswer(homework);
                callback.onQuestionResult(homework, response);
            }
        });
        thread.start();
    }

    @Override
    public void clearTasks() {
        tasks.clear();
    }

    @Override
    public void updateCount(int unchecked, int unreviewed) {
        getEventDispatcher().notifySizeChanged(unchecked, unreviewed);
    }

    private void saveAnswer(HomeworkInfo homework) {
        // Matches the row by answerid, questionid and homeworkid, taken from itemId, createTime
        // and remark.
        DataBaseManager.getInstance().getTable(AnswerItemDao.class).update(homework, "answerid=? And questionid=? And homeworkid=?", new String[]{homework.itemId, homework.createTime, homework.remark});
    }

    /**
     * Resets pendingIndex and uploads item.pictures in order. The listener gets onStart for each
     * picture that starts, onSuccess once after the last, and onFailure at the first failure,
     * which ends the sequence. An empty picture list reports onFailure at once.
     */
    public void startUpload(CorrectionItem item, com.cyvorio.base.service.upload.UploadListener callback) {
        if (uploadClient == null)
            uploadClient = (com.cyvorio.base.service.upload.UploadService) BaseApp.getAppContext().getSystemService("com.cyvorio.service.upload_qiniu");
        pendingIndex = 0;
        uploadNext(item.pictures, callback);
    }

    private void uploadNext(final List<UploadItem> items, final com.cyvorio.base.service.upload.UploadListener callback) {
        // Reached only for a list that is empty at the start, because every later step checks the
        // bound before recursing.
        if (pendingIndex >= items.size()) {
            if (callback != null)
                callback.onFailure(null, 10002, "未知异常", "");
            return;
        }

        final UploadItem item = items.get(pendingIndex);
        if (item == null) {
            if (callback != null)
                callback.onFailure(null, 10002, "未知异常", "");
            return;
        }

        try {
            // A missing file, or one FileUtils gives no key for, is skipped without upload and
            // keeps its current key. Example: with two items where the second is missing, the
            // first uploads, the second is skipped, pendingIndex reaches 2 and onSuccess fires
            // with a null request.
            if (item.file == null || !item.file.exists()
                    || FileUtils.getFileKey(item.file) == null) {
                pendingIndex++;
                if (pendingIndex >= items.size()) {
                    if (callback != null) {
                        try {
                            callback.onSuccess(null, item.key);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    uploadNext(items, callback);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        uploadPicture(item, new com.cyvorio.base.service.upload.UploadListener() {

            @Override
            public void onProgress(com.cyvorio.base.service.upload.UploadTask request, double progress) {
            }

            @Override
            public void onStart(com.cyvorio.base.service.upload.UploadTask request) {
                if (callback != null)
                    callback.onStart(request);
            }

            @Override
            public void onComplete(com.cyvorio.base.service.upload.UploadTask request) {
            }

            // The server key is stored on the item before pendingIndex advances, so the final post
            // sees every key; the next picture starts only after this one succeeds.
            @Override
            public void onSuccess(com.cyvorio.base.service.upload.UploadTask request, String key) {
                HashMap map = new HashMap();
                map.put("correct_upload_picture", "success");
                MobclickAgent.onEvent(BaseApp.getAppContext(), "EVENT_PHONE_UPLOAD_CORRECT", map);
                item.key = key;
                pendingIndex++;
                if (pendingIndex >= items.size()) {
                    if (callback != null)
                        callback.onSuccess(request, key);
                } else {
                    uploadNext(items, callback);
                }
            }

            @Override
            public void onFailure(com.cyvorio.base.service.upload.UploadTask request, int errorCode, String msg, String extra) {
                if (callback != null)
                    callback.onFailure(request, errorCode, msg, extra);
                HashMap map = new HashMap();
                map.put("correct_upload_picture", "fail:" + msg + ";code:" + errorCode);
                MobclickAgent.onEvent(BaseApp.getAppContext(), "EVENT_PHONE_UPLOAD_CORRECT", map);
            }

            @Override
            public void onRetry(com.cyvorio.base.service.upload.UploadTask request, int errorCode, String msg, String extra) {
            }
        });
    }

    /**
     * Reports a failure without uploading for a null item or a missing file. Otherwise it hands
     * the absolute path to uploadClient, which startUpload must already have set.
     */
    public void uploadPicture(UploadItem item, com.cyvorio.base.service.upload.UploadListener callback) {
        if (item == null) {
            if (callback != null)
                callback.onFailure(null, 10002, "未知异常", "");
        } else if (!item.file.exists()){
            if (callback != null)
                callback.onFailure(null, 10003, "文件异常", "");
        } else {
            // The request carries the file's path; the server's key comes back in onSuccess.
            com.cyvorio.base.service.upload.UploadTask request = new com.cyvorio.base.service.upload.UploadTask(1, item.file.getAbsolutePath());
            uploadClient.upload(request, callback);
        }
    }

    @Override
    public void submitCorrection(HomeworkInfo answer, String comment, List commentPictures, AnswerListener listener) {
        submitComment(answer == null ? null : answer.itemId, comment, commentPictures, listener);
    }

    @Override
    public void submitCorrection(AnswerItem answer, String comment, List commentPictures, AnswerListener listener) {
        submitComment(answer == null ? null : answer.answerId, comment, commentPictures, listener);
    }

    /**
     * Pictures may be files or paths; they are uploaded first, then the comment and the picture
     * keys are posted as one entry of the correct list.
     */
    private void submitComment(final String answerId, final String comment, List commentPictures, final AnswerListener listener) {
        // With no answer id nothing is sent and the listener is never called.
        if (TextUtils.isEmpty(answerId)) {
            return;
        }
        final CorrectionItem item = new CorrectionItem();
        item.pictures = new ArrayList<>();
        if (commentPictures != null) {
            for (Object picture : commentPictures) {
                // Elements that are neither File nor String are dropped.
                File file = picture instanceof File ? (File) picture
                        : picture instanceof String ? new File((String) picture) : null;
                if (file != null) {
                    UploadItem up = new UploadItem();
                    up.file = file;
                    item.pictures.add(up);
                }
            }
        }
        if (item.pictures.isEmpty()) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    postComment(answerId, comment, item.pictures, listener);
                }
            });
            return;
        }
        startUpload(item, new com.cyvorio.base.service.upload.UploadListener() {

            @Override
            public void onProgress(com.cyvorio.base.service.upload.UploadTask request, double progress) {
            }

            @Override
            public void onComplete(com.cyvorio.base.service.upload.UploadTask request) {
            }

            @Override
            public void onSuccess(com.cyvorio.base.service.upload.UploadTask request, String key) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        postComment(answerId, comment, item.pictures, listener);
                    }
                });
            }

            // A failed picture ends the submission; the listener is not told.
            @Override
            public void onFailure(com.cyvorio.base.service.upload.UploadTask request, int errorCode, String msg, String extra) {
            }

            @Override
            public void onRetry(com.cyvorio.base.service.upload.UploadTask request, int errorCode, String msg, String extra) {
            }
        });
    }

    /**
     * Posts {"correct_list":[{answer_id, comment, comment_pics}]} synchronously, sending a null
     * comment as "". The listener hears only of success, through onDataChanged(null, null) posted
     * with HandlerUtils. Failed responses and JSON errors produce no callback.
     */
    private void postComment(String answerId, String comment, List<UploadItem> pictures, final AnswerListener listener) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("answer_id", answerId);
            obj.put("comment", comment == null ? "" : comment);
            JSONArray imgs = new JSONArray();
            for (UploadItem picture : pictures) {
                imgs.put(picture.key);
            }
            obj.put("comment_pics", imgs);
            JSONArray list = new JSONArray();
            list.put(obj);
            JSONObject params = new JSONObject();
            params.put("correct_list", list);
            String url = ApiUrls.getCorrectUrl(LoginUserHelper.getToken());
            BaseResult resp = new ApiRequest<BaseResult>().post(url, params.toString(), new BaseResult());
            if (resp != null && resp.isAvailable() && listener != null) {
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDataChanged(null, null);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addCollection(String questionContent, final String questionId, String answerContent, final UICallback<String> callback) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String url = OnlineServices.getCollectQuestionUrl(LoginUserHelper.getToken(), questionId, "1", "");
                final BaseResult resp = new ApiRequest<BaseResult>().get(url, new BaseResult());
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (resp != null && resp.isAvailable()) {
                            callback.onSuccess(questionId);
                        } else {
                            callback.onFail(resp == null ? "" : resp.getErrorCode());
                        }
                    }
                });
            }
        });
    }

    @Override
    public HomeworkEventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    /**
     * One answer's correction: score and rate as strings, the HomeworkInfo it belongs to, and the
     * pictures in upload order.
     */
    public static class CorrectionItem {
        public String score;
        public String rate;
        public HomeworkInfo answer;
        public List<UploadItem> pictures;
    }

    /**
     * A local file and its upload key; the key starts as "" and is replaced when the upload
     * succeeds.
     */
    public static class UploadItem {
        public File file;
        public String key = "";
    }
}
