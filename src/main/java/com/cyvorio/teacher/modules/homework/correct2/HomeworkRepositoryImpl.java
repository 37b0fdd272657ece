/*
 * Holds the teacher's homework questions in memory and mirrors changes into ScoreTable.
 * allQuestions is the master list; selectedQuestions is a subset kept out of a by-type submission;
 * pendingQuestions, when non-empty, is sent instead; homeworkInfoMap holds per-category counts.
 * submitHomework builds a JSON body, posts it on a new thread, and reports through the per-call
 * callback and the listener group. On success it also replaces allQuestions with the former
 * selection, rewrites ScoreTable, sends one group chat message per published item, and logs an
 * analytics event with the outcome and duration.
 */
package com.cyvorio.teacher.modules.homework.correct2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.ApiRequest;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.teacher.base.bean.HomeworkPublishResult;
import com.cyvorio.teacher.base.bean.QuestionCategoryCount;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.database.dao.ScoreTable;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.classes.ClassInfoManager;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the question lists in memory, mirrors additions and removals into ScoreTable, and notifies
 * the listener group after each change. The success path of submitHomework posts its changes to
 * these lists from its worker thread to the main thread.
 */
public class HomeworkRepositoryImpl implements HomeworkRepository {

    /**
     * Live master list. getAllQuestions and getQuestions return this same object, so callers see
     * every later change. Order is insertion order, except where swapQuestions exchanges two
     * entries.
     */
    private List<QuestionItem> allQuestions = new ArrayList<>();
    private List<QuestionItem> typedQuestions = new ArrayList<>();
    /**
     * When non-empty, submitHomework sends exactly these questions, in this order, instead of
     * building the by-type list.
     */
    private List<QuestionItem> pendingQuestions = new ArrayList<>();
    /**
     * Questions here are removed from a by-type submission. After a successful submit they become
     * the entire contents of allQuestions.
     */
    private List<QuestionItem> selectedQuestions = new ArrayList<>();

    /**
     * Keyed by category id. resetHomeworkCounts zeroes the values but keeps the keys, so
     * getTotalCount then returns 0 rather than shrinking the map.
     */
    private HashMap<String, QuestionCategoryCount> homeworkInfoMap = new HashMap<>();

    private String homeworkId;

    private HomeworkListenerGroup listenerGroup = new HomeworkListenerGroup();

    @Override
    public void addQuestionWithId(String sectionId, QuestionItem questionItem) {
        if (!allQuestions.contains(questionItem)) {
            allQuestions.add(questionItem);
            List<QuestionItem> items = new ArrayList<>();
            items.add(questionItem);
            DataBaseManager.getInstance().getTable(ScoreTable.class).insert(questionItem);
            getListenerGroup().notifyQuestionsAdded(items);
        }
    }

    /**
     * Concatenates getQuestionsByType results in the order QuestionTypes.getTypes gives, starred
     * included. Example: types [2, 1] and allQuestions typed 1a, 2b, 1c give [2b, 1a, 1c]. A
     * question whose type is not in that array is left out, and a null array gives an empty list.
     */
    private List<QuestionItem> collectQuestionsByTypes() {
        List<QuestionItem> list = new ArrayList<>();
        int[] orderedTypes = QuestionTypes.getTypes();
        if (orderedTypes != null) {
            for (int i = 0; i < orderedTypes.length; i++) {
                List<QuestionItem> questionItems = getQuestionsByType(orderedTypes[i], true);
                if (questionItems != null && questionItems.size() > 0) {
                    list.addAll(questionItems);
                }
            }
        }
        return list;
    }

    @Override
    public void removeQuestion(QuestionItem questionItem) {
        allQuestions.remove(questionItem);
        List<QuestionItem> items = new ArrayList<>();
        items.add(questionItem);
        DataBaseManager.getInstance().getTable(ScoreTable.class).deleteItem(questionItem);
        getListenerGroup().notifyQuestionsRemoved(items);
    }

    @Override
    public List<QuestionItem> getAllQuestions() {
        return allQuestions;
    }

    @Override
    public HomeworkListenerGroup getListenerGroup() {
        return listenerGroup;
    }

    @Override
    public void clearAllQuestions() {
        List<QuestionItem> items = new ArrayList<>();
        items.addAll(allQuestions);
        removeQuestions(items);
        clearPendingQuestions();
        resetHomeworkCounts();
        clearSelectedQuestions();
    }

    /**
     * 从全部题目中按题型筛选
     * @param type - 题目类型
     * @param allowStarred - 是否包含加星题
     * @return 满足条件的QuestionItem列表
     */
    @Override
    public List<QuestionItem> getQuestionsByType(int type, boolean allowStarred) {
        List<QuestionItem> typeList = new ArrayList<>();

        int i = 0;
        for (; i < allQuestions.size(); i++) {
            if (allQuestions.get(i).type == type) {
                // Returns a new list whose elements are the same objects held in allQuestions,
                // kept in allQuestions order.
                if (allowStarred || !allQuestions.get(i).starred) {
                    typeList.add(allQuestions.get(i));
                }
            }
        }
        return typeList;
    }

    /**
     * Returns the first index whose questionId equals the given id, or -1 when the id is null,
     * empty or absent. Every entry needs a non-null questionId, or equals throws
     * NullPointerException.
     */
    private int findQuestionIndex(String questionId) {
        if (TextUtils.isEmpty(questionId)) {
            return -1;
        }
        for (int i = 0; i < allQuestions.size(); i++) {
            if (allQuestions.get(i).questionId.equals(questionId)) {
                return i;
            }
        }
        return -1;
    }

    // The direction is not used.
    @Override
    public void swapQuestions(String fromQuestionId, String toQuestionId, String direction) {
        int fromIndex = findQuestionIndex(fromQuestionId);
        int toIndex = findQuestionIndex(toQuestionId);

        // Both ids must be found. Example: ids at 0 and 3 exchange those two slots. One missing id
        // leaves the list unchanged. The swap is in memory only, with no ScoreTable write and no
        // listener event.
        if (fromIndex != -1 && toIndex != -1) {
            Collections.swap(allQuestions, fromIndex, toIndex);
        }
    }


    @Override
    public void addSelectedQuestion(QuestionItem questionItem) {
        if (!selectedQuestions.contains(questionItem)) {
            selectedQuestions.add(questionItem);
        }
    }

    @Override
    public void removeSelectedQuestion(QuestionItem questionItem) {
        if (selectedQuestions.contains(questionItem)) {
            selectedQuestions.remove(questionItem);
        }
    }

    @Override
    public List<QuestionItem> getSelectedQuestions() {
        return selectedQuestions;
    }

    @Override
    public void clearSelectedQuestions() {
        selectedQuestions.clear();
    }

    @Override
    public void putHomeworkInfo(String categoryId, QuestionCategoryCount questionCategoryCount) {
        homeworkInfoMap.put(categoryId, questionCategoryCount);
        getListenerGroup().notifyStateStart();
    }

    @Override
    public HashMap<String, QuestionCategoryCount> getHomeworkInfoMap() {
        return homeworkInfoMap;
    }

    @Override
    public QuestionCategoryCount getHomeworkInfo(String categoryId) {
        // Null when no count was stored for categoryId.
        return homeworkInfoMap.get(categoryId);
    }

    @Override
    public List<QuestionItem> getStarredQuestions() {
        List<QuestionItem> list = new ArrayList<>();
        int i = 0;
        for (; i < allQuestions.size(); i++) {
            if (allQuestions.get(i).starred) {
                list.add(allQuestions.get(i));
            }
        }
        return list;
    }

    @Override
    public JSONObject buildQuestionJson(QuestionItem questionItem) {
        JSONObject jsonQuestion = new JSONObject();
        try {
            jsonQuestion.put("question_id", questionItem.questionId);
            jsonQuestion.put("question_source_type", questionItem.questionSourceType);
            // A null or empty sourceId is sent as the number 0. Otherwise the string is sent as
            // is.
            if (TextUtils.isEmpty(questionItem.sourceId)) {
                jsonQuestion.put("source_id", 0);
            } else {
                jsonQuestion.put("source_id", questionItem.sourceId);
            }
            jsonQuestion.put("from_type", questionItem.fromType);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return jsonQuestion;
    }

    @Override
    public String getHomeworkId() {
        return homeworkId;
    }

    @Override
    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    @Override
    public int getTotalCount() {
        int total = 0;
        for (Map.Entry<String, QuestionCategoryCount> entry : getHomeworkInfoMap().entrySet()) {
            total += entry.getValue().count;
        }
        return total;
    }

    @Override
    public void resetHomeworkCounts() {
        // Counts are changed in place, so any caller still holding a QuestionCategoryCount from
        // getHomeworkInfo also sees 0.
        Iterator<Map.Entry<String, QuestionCategoryCount>> iterator = homeworkInfoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, QuestionCategoryCount> entry = iterator.next();
            QuestionCategoryCount count = entry.getValue();
            count.count = 0;
        }
        getListenerGroup().notifyStateEnd();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void submitHomework(final String token, final List<ClassInfoItem> selectedTabItems, long startTs, long endTs, String homeworkTitle, String homeworkType, final CorrectionCallback callback) {
        final Map<String, String> eventLabels = new HashMap<String, String>();
        final long reqStartTime = System.currentTimeMillis();
        final JSONObject jsonObject = new JSONObject();
        if (callback != null) {
            callback.onStart();
        }
        getListenerGroup().notifySubmitStart();
        try {
            jsonObject.put("mobileBrand", Build.BRAND);
            jsonObject.put("mobileVersion", Build.MODEL);
            // Joins class ids with commas and drops the trailing one. Example: ids 11 and 12 give
            // "11,12"; an empty list gives "".
            StringBuffer ids = new StringBuffer();
            for (int i = 0; i < selectedTabItems.size(); i++) {
                ids.append(selectedTabItems.get(i).classId);
                ids.append(",");
            }
            if (ids.length() > 0) {
                ids.deleteCharAt(ids.length() - 1);
            }
            jsonObject.put("classids", ids.toString());
            JSONArray jsonQuestions = new JSONArray();
            List<QuestionItem> items = new ArrayList<>();
            // Pending questions win when there are any. Otherwise the by-type list is used minus
            // the selected questions by equals. Example: all A, B, C with C selected sends A and
            // B.
            if (pendingQuestions != null && pendingQuestions.size() > 0) {
                items = pendingQuestions;
            } else {
                items.addAll(collectQuestionsByTypes());
                if (selectedQuestions.size() > 0) {
                    items.removeAll(selectedQuestions);
                }
            }

            for (int i = 0; i < items.size(); i++) {
                QuestionItem questionItem = items.get(i);
                jsonQuestions.put(buildQuestionJson(questionItem));
            }
            jsonObject.put("questions", jsonQuestions);
            // publish_time is sent only for a positive startTs; end_time is always sent, even when
            // 0.
            if (startTs > 0) {
                jsonObject.put("publish_time", startTs);
            }
            jsonObject.put("end_time", endTs);
            if (!TextUtils.isEmpty(homeworkTitle)) {
                jsonObject.put("homework_title", homeworkTitle);
            }
            if (!TextUtils.isEmpty(homeworkType)) {
                jsonObject.put("is_share", homeworkType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFinish();
            }
            getListenerGroup().notifySubmitFail();

            // Elapsed milliseconds turned into seconds; 1500 ms gives 1.5.
            double reqTime = (System.currentTimeMillis() - reqStartTime) / 1000.0;
            eventLabels.put("result", "fail(exception)");
            eventLabels.put("reqTime", "" + reqTime);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            String dateString = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            eventLabels.put("submit_homework_date", dateString);
            eventLabels.put("submit_homework_device", Build.BRAND + " " + Build.MODEL);
            MobclickAgent.onEvent(BaseApp.getAppContext(), "EVENT_PHONE_SUBMIT_HOMEWORK", eventLabels);

            return;
        }

        // post returns the result directly, so the request is made here, off the caller's thread.
        // The failure callbacks below run on this thread; the success ones on the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String url = ApiUrls.getAssignHomeworkUrl(LoginUserHelper.getToken());
                HomeworkPublishResult resultData = new HomeworkPublishResult();
                // post fills and returns the result object; isAvailable alone decides between the
                // success and failure branches.
                resultData = new ApiRequest<HomeworkPublishResult>().post(url, jsonObject.toString(), resultData);
                if (resultData.isAvailable()) {
                    // Final copy so the posted Runnable can read the result.
                    final HomeworkPublishResult published = resultData;
                    // The lists are only changed on the main thread, where their callers read
                    // them, so these changes and the callbacks that follow them are posted there.
                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example continued: with A, B, C and C selected, allQuestions ends as
                            // [C] and selectedQuestions ends empty. Callbacks then see this new
                            // state, and ScoreTable is rewritten to match.
                            if (allQuestions != null) {
                                allQuestions.clear();
                            }
                            if (pendingQuestions != null) {
                                pendingQuestions.clear();
                            }
                            if (selectedQuestions != null) {
                                allQuestions.addAll(selectedQuestions);
                                selectedQuestions.clear();
                            }
                            if (callback != null)
                                callback.onResult(published);
                            getListenerGroup().notifySubmitSuccess(published);
                            // Removes every ScoreTable row, then stores the remaining questions again.
                            DataBaseManager.getInstance().getTable(ScoreTable.class).deleteAll();
                            DataBaseManager.getInstance().getTable(ScoreTable.class).insert(allQuestions);
                        }
                    });
                    // eventLabels is written only on this worker thread; the posted Runnable never
                    // touches it.
                    eventLabels.put("result", "success");
                    // Group chat messages go out from this thread, once the success callbacks
                    // have been posted.
                    handleSubmitResponse(resultData);
                } else {
                    // The per-call callback and the group both get onFinish here, on the worker
                    // thread. A toast shows the error hint built from the result's error code and
                    // message.
                    if (callback != null)
                        callback.onFinish();
                    getListenerGroup().notifySubmitFail();
                    ToastUtils.postShortToast(BaseApp.getAppContext(),
                            ErrorManager.getInstance().getErrorHint(resultData.getErrorCode(), resultData.getMessage()));

                    // Builds the failure label. Status 500 with error code x gives
                    // "fail(statusCode = 500 , rawCode = x)"; an empty code gives "fail(statusCode
                    // = 500)".
                    StringBuilder resultBuilder = new StringBuilder();
                    resultBuilder.append("(statusCode = ").append(resultData.getStatusCode());
                    if (!TextUtils.isEmpty(resultData.getErrorCode())) {
                        resultBuilder.append(" , rawCode = ").append(resultData.getErrorCode()).append(")");
                    } else {
                        resultBuilder.append(")");
                    }
                    eventLabels.put("result", "fail" + resultBuilder.toString());
                }
                // Measured from the start of submitHomework, so it includes body building and, on
                // success, the chat messages sent before this point.
                double reqTime = (System.currentTimeMillis() - reqStartTime) / 1000.0;
                eventLabels.put("reqTime", "" + reqTime);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                String dateString = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                eventLabels.put("submit_homework_date", dateString);
                eventLabels.put("submit_homework_device", Build.BRAND + " " + Build.MODEL);
                MobclickAgent.onEvent(BaseApp.getAppContext(), "EVENT_PHONE_SUBMIT_HOMEWORK", eventLabels);
            }
        }.start();
    }

    @Override
    public List<QuestionItem> getQuestions() {
        return allQuestions;
    }

    /**
     * ScoreTable rows go first, then the in-memory removal of every equal occurrence. Refresh
     * listeners run before removed-question listeners, and both see the list already updated.
     */
    public void removeQuestions(List<QuestionItem> questionItems) {
        if (allQuestions != null && questionItems != null) {
            DataBaseManager.getInstance().getTable(ScoreTable.class).deleteItems(questionItems);
            allQuestions.removeAll(questionItems);
            getListenerGroup().notifyRefresh();
            getListenerGroup().notifyQuestionsRemoved(questionItems);
        }
    }

    @Override
    public void addQuestions(List<QuestionItem> questionItems) {
        if (allQuestions != null && questionItems != null) {
            for (int i = 0; i < questionItems.size(); i++) {
                QuestionItem questionItem = questionItems.get(i);
                if (!allQuestions.contains(questionItem)) {
                    allQuestions.add(questionItem);
                }
            }
            DataBaseManager.getInstance().getTable(ScoreTable.class).insert(questionItems);
            getListenerGroup().notifyQuestionsAdded(questionItems);
        }
    }

    @Override
    public void handleSubmitResponse(HomeworkPublishResult publishResult) {
        if (publishResult == null) {
            return;
        }
        List<HomeworkPublishResult.PublishItem> publishItems = publishResult.items;
        if (publishItems == null) {
            return;
        }
        // ClassInfoManager is obtained as an app-context system service under this custom name and
        // is used to look up each group's class.
        ClassInfoManager classInfoManager = (ClassInfoManager) BaseApp.getAppContext().getSystemService("com.cyvorio.wb_updateclasses");

        for (int i = 0; i < publishItems.size(); i++) {
            HomeworkPublishResult.PublishItem item = publishItems.get(i);
            try {
                EMConversation conversation = EMChatManager.getInstance().getConversation(item.groupId, true);
                ClassInfoItem classInfoItem = classInfoManager.getByCode(item.groupId);

                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                message.setChatType(EMMessage.ChatType.GroupChat);
                TextMessageBody txtBody = new TextMessageBody(item.content);
                message.addBody(txtBody);

                message.setAttribute("userName", item.teacherName);
                if (!TextUtils.isEmpty(LoginUserHelper.getLoginUser().headPhoto))
                    message.setAttribute("userPhoto", LoginUserHelper.getLoginUser().headPhoto);
                message.setAttribute("toUserName", classInfoItem.className);

                if (!TextUtils.isEmpty(classInfoItem.classPhoto))
                    message.setAttribute("toUserPhoto", classInfoItem.classPhoto);

                message.setAttribute("type", item.type);
                message.setAttribute("homeworkID", item.homeworkId);
                message.setAttribute("classID", item.classId);
                message.setAttribute("subject", LoginUserHelper.getLoginUser().subject);
                message.setAttribute("startTime", item.startTime);
                message.setAttribute("endTime", item.endTime);
                message.setAttribute("teacherName", item.teacherName);
                message.setAttribute("currentTime", item.currentTime);
                message.setAttribute("homeworkTitle", item.homeworkTitle);
                message.setAttribute("txt", item.content);
                // The item's groupId is used both for the conversation lookup and as the message
                // receipt.
                message.setReceipt(item.groupId);
                conversation.addMessage(message);
                EMChatManager.getInstance().sendMessage(message);
                Intent msg = new Intent("com.cyvorio.student.message_refreshlist");
                ReceiverUtil.sendBroadcast(msg);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void clearPendingQuestions() {
        // Only the pending list is emptied. The other lists, ScoreTable and the listeners are left
        // untouched.
        if (pendingQuestions != null) {
            pendingQuestions.clear();
        }
    }
}
