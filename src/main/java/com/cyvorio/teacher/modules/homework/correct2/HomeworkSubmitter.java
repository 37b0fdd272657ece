/*
 * Holds the current PersonalGroupData and adds questions to a group on the server. setCurrentData
 * replaces the data and then resets every listener in ListenerList. submitWithCallback builds
 * {group_id, questions} on a new thread, turning each QuestionItem into JSON through a repository
 * system service. It posts the body and reports back through HandlerUtils.
 */
package com.cyvorio.teacher.modules.homework.correct2;

import android.text.TextUtils;

import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.NetworkProvider;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.base.bean.PersonalGroupData;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.common.LoginUserHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkSubmitter implements HomeworkSubmitter2 {
    /**
     * Starts as an empty object, so getCurrentData returns non-null until setCurrentData is given
     * null.
     */
    private PersonalGroupData homeworkData = new PersonalGroupData();
    private ListenerList listenerList = new ListenerList();

    @Override
    public void setCurrentData(PersonalGroupData homeworkData) {
        this.homeworkData = homeworkData;
        getListenerList().notifyListeners();
    }

    @Override
    public PersonalGroupData getCurrentData() {
        return homeworkData;
    }

    public ListenerList getListenerList() {
        return listenerList;
    }

    @Override
    public void submitWithCallback(final String groupId, final List<QuestionItem> questions, final SubmitResultListener callback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                String requestUrl = ApiUrls.getAddToGroupUrl(LoginUserHelper.getToken());
                JSONObject requestJson = new JSONObject();
                // Looked up on every submission; it serializes each question.
                final HomeworkRepository repository = (HomeworkRepository) BaseApp.getAppContext().getSystemService("com.knownbox.teacher_makehomework");
                try {
                    requestJson.put("group_id", groupId);
                    JSONArray itemArray = new JSONArray();
                    for (QuestionItem item : questions) {
                        itemArray.put(repository.buildQuestionJson(item));
                    }
                    requestJson.put("questions", itemArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String postString = requestJson.toString();
                ApiRequest<QuestionGroup> apiRequest = new ApiRequest<>();
                final QuestionGroup result = apiRequest.post(requestUrl, postString, new QuestionGroup());
                if (result != null && result.isAvailable()) {
                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                } else {
                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            // null is delivered before the toast. The toast picks, in order: a
                            // no-network text, an ErrorManager hint for the server's error code,
                            // or a generic failure text.
                            callback.onResult(null);
                            if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable())
                                ToastUtils.postShortToast(BaseApp.getAppContext(),
                                        "暂无网络请稍后再试!");
                            else if (result != null && !TextUtils.isEmpty(result.getErrorCode())) {
                                String errorMessage = ErrorManager.getInstance().getErrorHint(result.getErrorCode(),
                                        result.getMessage());
                                ToastUtils.postShortToast(BaseApp.getAppContext(), errorMessage);
                            } else {
                                ToastUtils.postShortToast(BaseApp.getAppContext(), "获取数据失败!");
                            }
                        }
                    });
                }
            }
        };
        thread.start();
    }
}
