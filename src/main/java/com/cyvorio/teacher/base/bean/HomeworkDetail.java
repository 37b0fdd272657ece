/*
 * Parses a homework or question-group response into one wide model: header text and times,
 * statistics, paging, an optional recommendation, question subtypes, linked homework entries and
 * two question lists. parse reads scalars with defaults and hands the question arrays to
 * QuestionItem.addQuestions. It builds QuestionSubtype, RecommendInfo and HomeworkItem objects,
 * then links the two question lists so either name can be read. QuestionSubtype serves both the
 * top-level subTypes and RecommendInfo.subtypes.
 */
package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A homework or question group with its questions. userType tells whose it is
 * (see QuestionGroup.userType); the extra names a shared item.
 */
public class HomeworkDetail extends BaseResult {

    private static final long serialVersionUID = 1L;

    public int userType;
    public int extraType;
    public String extra;
    /**
     * After parse, questionList and questions may be the same list object; see the end of parse.
     */
    public List<QuestionItem> questionList = new ArrayList<QuestionItem>();
    public boolean hasUnknownType;
    public boolean isCollected;
    /**
     * endTime, publishTime and addTime are read as longs and are 0 when missing or not numeric.
     */
    public long endTime;
    public String title;
    public String activityIcon;
    public String activityTitle;
    public String activityDesc;
    public String activityUrl;
    public double rightRate;
    public int studentCount;
    /**
     * Several counts are strings while studentCount and totalCount are ints: a missing string
     * count reads "" and a missing int reads 0.
     */
    public String submitCount;
    public String reviseTotalCount;
    public String revisedCount;
    public String needReviseCount;
    public int status;
    public List<QuestionItem> questions = new ArrayList<QuestionItem>();
    public String questionTypes;
    public int pageIndex;
    public int pageCount;
    public String reviseStudentCount;
    public RecommendInfo recommendInfo;
    public int totalCount;
    public long publishTime;
    public String classId;
    public String schoolName;
    public String teacherName;
    public long addTime;
    public String groupName;
    public int referCount;
    public boolean isRecommended;
    public int difficulty;
    public String description;
    public String headPhoto;
    public List<QuestionSubtype> subTypes = new ArrayList<QuestionSubtype>();
    public int selectedSubTypeId;
    public String sourceType;
    public String createTime;
    public List<HomeworkItem> homeworkList = new ArrayList<HomeworkItem>();

    /**
     * The constructor is the only place userType is set; parse never changes it.
     */
    public HomeworkDetail(int userType) {
        this.userType = userType;
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json == null) {
            return;
        }
        // The payload sits under "data"; list items carry their keys at the root.
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            data = json;
        }
        // Passes the raw array, or null when the key is absent; the helper decides what a missing
        // array means.
        QuestionItem.addQuestions(questionList, data.optJSONArray("questionList"));
        hasUnknownType = data.optBoolean("hasUnknownType");
        isCollected = data.optBoolean("isCollected");
        endTime = data.optLong("endTime");
        title = data.optString("title");
        activityIcon = data.optString("activityIcon");
        activityTitle = data.optString("activityTitle");
        activityDesc = data.optString("activityDesc");
        activityUrl = data.optString("activityUrl");
        // The explicit fallback of 0 makes a missing or non-numeric rightRate read 0.0 instead of
        // optDouble's default NaN.
        rightRate = data.optDouble("rightRate", 0);
        studentCount = data.optInt("studentCount");
        submitCount = data.optString("submitCount");
        reviseTotalCount = data.optString("reviseTotalCount");
        revisedCount = data.optString("revisedCount");
        needReviseCount = data.optString("needReviseCount");
        status = data.optInt("status");
        QuestionItem.addQuestions(questions, data.optJSONArray("questions"));
        questionTypes = data.optString("questionTypes");
        pageIndex = data.optInt("pageIndex");
        pageCount = data.optInt("pageCount");
        reviseStudentCount = data.optString("reviseStudentCount");
        // recommendInfo stays null without that object.
        JSONObject recommendInfoObject = data.optJSONObject("recommendInfo");
        if (recommendInfoObject != null) {
            recommendInfo = new RecommendInfo();
            recommendInfo.parse(recommendInfoObject);
        }
        totalCount = data.optInt("totalCount");
        publishTime = data.optLong("publishTime");
        classId = data.optString("classId");
        schoolName = data.optString("schoolName");
        teacherName = data.optString("teacherName");
        addTime = data.optLong("addTime");
        groupName = data.optString("groupName");
        referCount = data.optInt("referCount");
        isRecommended = data.optBoolean("isRecommended");
        difficulty = data.optInt("difficulty");
        description = data.optString("description");
        headPhoto = data.optString("headPhoto");
        // Non-object subtype entries are skipped; each kept one parses its own two question lists.
        JSONArray subTypesArray = data.optJSONArray("subTypes");
        if (subTypesArray != null) {
            for (int i = 0; i < subTypesArray.length(); i++) {
                JSONObject item = subTypesArray.optJSONObject(i);
                if (item != null) {
                    QuestionSubtype child = new QuestionSubtype();
                    child.parse(item);
                    subTypes.add(child);
                }
            }
        }
        selectedSubTypeId = data.optInt("selectedSubTypeId");
        sourceType = data.optString("sourceType");
        createTime = data.optString("createTime");
        // Each homework entry stored is whatever HomeworkItem.fromJson returns for that object.
        JSONArray homeworkListArray = data.optJSONArray("homeworkList");
        if (homeworkListArray != null) {
            for (int i = 0; i < homeworkListArray.length(); i++) {
                JSONObject item = homeworkListArray.optJSONObject(i);
                if (item != null) {
                    homeworkList.add(new HomeworkItem().fromJson(item));
                }
            }
        }
        // Callers read the question list under both names.
        if (questions.isEmpty()) {
            questions = questionList;
        } else if (questionList.isEmpty()) {
            questionList = questions;
        }
    }

    /**
     * Sets the extra pair together. parse leaves both fields untouched, so this can be called
     * before or after parse.
     */
    public void setExtra(int extraType, String extra) {
        this.extraType = extraType;
        this.extra = extra;
    }

    /**
     * A question subtype with a display name, ids and two question lists, questions and items. The
     * lists are filled from separate keys and are not linked the way HomeworkDetail links its own.
     */
    public static class QuestionSubtype implements Serializable {

        private static final long serialVersionUID = 1L;

        public String showName;
        public String questionCount;
        public int typeId;
        public String groupId;
        public String typeName;
        public List<QuestionItem> questions = new ArrayList<QuestionItem>();
        public List<QuestionItem> items = new ArrayList<QuestionItem>();

        /**
         * json must be non-null, and every call appends to both lists.
         */
        public void parse(JSONObject json) {
            showName = json.optString("showName");
            questionCount = json.optString("questionCount");
            typeId = json.optInt("typeId");
            groupId = json.optString("groupId");
            typeName = json.optString("typeName");
            QuestionItem.addQuestions(questions, json.optJSONArray("questions"));
            QuestionItem.addQuestions(items, json.optJSONArray("items"));
        }
    }

    /**
     * Recommendation package info: its counts are text, and its subtypes reuse QuestionSubtype, so
     * each subtype carries its own questions.
     */
    public static class RecommendInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public String referenceCount;
        public String packageId;
        public String packageName;
        public String questionCount;
        public String schoolName;
        public String teacherName;
        public List<QuestionSubtype> subtypes = new ArrayList<QuestionSubtype>();

        /**
         * json must be non-null; a missing "subtypes" array leaves the list empty, and non-object
         * elements are skipped.
         */
        public void parse(JSONObject json) {
            referenceCount = json.optString("referenceCount");
            packageId = json.optString("packageId");
            packageName = json.optString("packageName");
            questionCount = json.optString("questionCount");
            schoolName = json.optString("schoolName");
            teacherName = json.optString("teacherName");
            JSONArray subtypesArray = json.optJSONArray("subtypes");
            if (subtypesArray != null) {
                for (int i = 0; i < subtypesArray.length(); i++) {
                    JSONObject item = subtypesArray.optJSONObject(i);
                    if (item != null) {
                        QuestionSubtype child = new QuestionSubtype();
                        child.parse(item);
                        subtypes.add(child);
                    }
                }
            }
        }
    }
}
