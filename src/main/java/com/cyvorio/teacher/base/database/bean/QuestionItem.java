/*
 * Holds one question, parsed recursively from a server object, under both the current and older
 * field names. fromJson first reads every key into its field, building sub questions through
 * further QuestionItem.fromJson calls. It then reconciles the duplicate names, filling the id,
 * content, analysis, type, option and sub-item fields from whichever key arrived. progress,
 * correctCount, totalCount and mRightRate are derived from fields read earlier in the same pass,
 * so that order must hold. Equality and hashing use questionId alone.
 */
package com.cyvorio.teacher.base.database.bean;

import android.text.TextUtils;

import com.cyvorio.teacher.base.bean.OptionsItem;
import com.cyvorio.teacher.base.bean.UserAccount;
import com.cyvorio.teacher.modules.common.QuestionTypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One question: of a homework, a group or the basket. Sub questions are questions too.
 */
public class QuestionItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String sourceId;
    public String sourceName;
    public int sourceType;
    public int type;
    public List<QuestionItem> subQuestions = new ArrayList<QuestionItem>();
    public int mQuestionType;
    public String mQuestionId;
    public String homeworkId;
    public int index;
    public String lastErrorRate;
    public String countryErrorRate;
    public String questionId;
    public String content;
    public int questionType;
    public boolean wellChosen;
    public boolean isOut;
    public int difficulty;
    public int arrangeCount;
    public int rightRate;
    public List<UserAccount> recorders = new ArrayList<UserAccount>();
    public String answer;
    public String explain;
    public List<String> knowledgePoints = new ArrayList<String>();
    public String sectionName;
    public long usedCount;
    public boolean isWellChosen;
    public String source;
    public int startIndex;
    public int correctedCount;
    public int answerCount;
    public String category;
    public boolean isSpecial;
    public String parentId;
    public int parentType;
    public int score;
    public String subjectId;
    public boolean needCorrect;
    public int typeId;
    public float progress;
    public int correctCount;
    public boolean needsMark;
    public int totalCount;
    public List<QuestionItem> subItems = new ArrayList<QuestionItem>();
    public String mContent;
    public boolean mIsOut;
    public String mSectionId;
    public boolean mIsCollect;
    public String mGroupName;
    public int mSubmitNum;
    public double mRightRate;
    public int mCorrectedNum;
    public List<String> mPositiveTags = new ArrayList<String>();
    public List<String> mNegativeTags = new ArrayList<String>();
    public List<QuestionItem> mSubQuestions = new ArrayList<QuestionItem>();
    public String id;
    public String title;
    public String categoryId;
    public boolean starred;
    public String questionSourceType;
    public String fromType;
    public boolean hasCategory;
    public List<UserAccount> voiceAnalyzeList = new ArrayList<UserAccount>();
    public List<UserAccount> teacherRemarkList = new ArrayList<UserAccount>();
    public String analyze;
    public int templateType;
    public String questionContent;
    public List<OptionsItem> optionList = new ArrayList<OptionsItem>();
    public String rightAnswer;
    public String studentAnswer;
    public List<String> answerPhotos = new ArrayList<String>();
    public List<String> correctPhotos = new ArrayList<String>();
    public List<OptionsItem> options = new ArrayList<OptionsItem>();
    public String analysis;
    public String questionNo;
    public int rightStatus;
    public List<AnswerItem> answerList = new ArrayList<AnswerItem>();
    public String homeworkQuestionId;

    /**
     * A null object returns this with every field unchanged, questionId included, which may then
     * be null. All lists are appended to, so a reused instance keeps its old entries ahead of the
     * new ones.
     */
    public QuestionItem fromJson(JSONObject json) {
        if (json == null) {
            return this;
        }
        sourceId = json.optString("sourceId");
        sourceName = json.optString("sourceName");
        sourceType = json.optInt("sourceType");
        type = json.optInt("type");
        // subQuestions and mSubQuestions parse the same array separately, so they hold distinct
        // objects: changing a sub question in one list does not change the other.
        addQuestions(subQuestions, json.optJSONArray("subQuestions"));
        // mQuestionType and questionType both read questionType; the block after parsing may
        // overwrite both from type.
        mQuestionType = json.optInt("questionType");
        mQuestionId = json.optString("questionId");
        homeworkId = json.optString("homeworkId");
        index = json.optInt("index");
        lastErrorRate = json.optString("lastErrorRate");
        countryErrorRate = json.optString("countryErrorRate");
        questionId = json.optString("questionId");
        content = json.optString("content");
        questionType = json.optInt("questionType");
        wellChosen = json.optBoolean("wellChosen");
        isOut = json.optBoolean("isOut");
        difficulty = json.optInt("difficulty");
        arrangeCount = json.optInt("arrangeCount");
        // -1 marks a missing rate, so 0 stays a real rate of zero; the derived values below test
        // for it.
        rightRate = json.optInt("rightRate", -1);
        addUserAccounts(recorders, json.optJSONArray("recorders"));
        answer = json.optString("answer");
        explain = json.optString("explain");
        addStrings(knowledgePoints, json.optJSONArray("knowledgePoints"));
        sectionName = json.optString("sectionName");
        usedCount = json.optLong("usedCount");
        isWellChosen = json.optBoolean("isWellChosen");
        source = json.optString("source");
        startIndex = json.optInt("startIndex");
        correctedCount = json.optInt("correctedCount");
        answerCount = json.optInt("answerCount");
        category = json.optString("category");
        isSpecial = json.optBoolean("isSpecial");
        parentId = json.optString("parentId");
        parentType = json.optInt("parentType");
        score = json.optInt("score");
        subjectId = json.optString("subjectId");
        needCorrect = json.optBoolean("needCorrect");
        typeId = json.optInt("typeId");
        // The homework's cells read the share of right answers and the counts under these names;
        // the server sends them as rightRate (percent), correctedCount and answerCount.
        progress = (float) json.optDouble("progress", rightRate < 0 ? 0 : rightRate / 100.0);
        // Falls back to correctedCount when correctCount is absent; totalCount below does the same
        // with answerCount.
        correctCount = json.optInt("correctCount", correctedCount);
        needsMark = json.optBoolean("needsMark");
        totalCount = json.optInt("totalCount", answerCount);
        addQuestions(subItems, json.optJSONArray("subItems"));
        mContent = json.optString("content");
        mIsOut = json.optBoolean("isOut");
        mSectionId = json.optString("sectionId");
        mIsCollect = json.optBoolean("isCollect");
        mGroupName = json.optString("groupName");
        mSubmitNum = json.optInt("submitNum");
        // The older model keeps the same rate as a fraction.
        mRightRate = rightRate < 0 ? -1 : rightRate / 100.0;
        mCorrectedNum = json.optInt("correctedNum");
        addStrings(mPositiveTags, json.optJSONArray("positiveTags"));
        addStrings(mNegativeTags, json.optJSONArray("negativeTags"));
        addQuestions(mSubQuestions, json.optJSONArray("subQuestions"));
        id = json.optString("id");
        title = json.optString("title");
        categoryId = json.optString("categoryId");
        starred = json.optBoolean("starred");
        questionSourceType = json.optString("questionSourceType");
        fromType = json.optString("fromType");
        hasCategory = json.optBoolean("hasCategory");
        addUserAccounts(voiceAnalyzeList, json.optJSONArray("voiceAnalyzeList"));
        addUserAccounts(teacherRemarkList, json.optJSONArray("teacherRemarkList"));
        analyze = json.optString("analyze");
        templateType = json.optInt("templateType");
        questionContent = json.optString("questionContent");
        addOptions(optionList, json.optJSONArray("optionList"));
        rightAnswer = json.optString("rightAnswer");
        studentAnswer = json.optString("studentAnswer");
        addStrings(answerPhotos, json.optJSONArray("answerPhotos"));
        addStrings(correctPhotos, json.optJSONArray("correctPhotos"));
        addOptions(options, json.optJSONArray("options"));
        analysis = json.optString("analysis");
        questionNo = json.optString("questionNo");
        rightStatus = json.optInt("rightStatus");
        JSONArray answerListArray = json.optJSONArray("answerList");
        if (answerListArray != null) {
            for (int i = 0; i < answerListArray.length(); i++) {
                JSONObject item = answerListArray.optJSONObject(i);
                if (item != null) {
                    // Answers are parsed by AnswerItem.fromJson; entries that are not objects are
                    // skipped.
                    answerList.add(new AnswerItem().fromJson(item));
                }
            }
        }
        homeworkQuestionId = json.optString("homeworkQuestionId");
        // The older models' names of the same values are filled from whichever one arrived.
        questionId = firstNonEmpty(questionId, id);
        mQuestionId = questionId;
        id = questionId;
        content = firstNonEmpty(content, questionContent);
        mContent = content;
        questionContent = content;
        // analysis wins over analyze, which wins over explain; the chosen text is then copied into
        // all three.
        analysis = firstNonEmpty(analysis, analyze, explain);
        analyze = analysis;
        explain = analysis;
        // Type is settled only when one key is missing. Without type, type copies questionType (0
        // if that is missing too); without questionType, both question-type fields copy type; with
        // both, each keeps what was sent.
        if (!json.has("type")) {
            type = questionType;
        } else if (!json.has("questionType")) {
            questionType = type;
            mQuestionType = type;
        }
        // Whichever option list is empty takes the other's entries; the two lists stay separate
        // but then share the same OptionsItem objects.
        if (options.isEmpty()) {
            options.addAll(optionList);
        } else if (optionList.isEmpty()) {
            optionList.addAll(options);
        }
        // subItems falls back to subQuestions and then shares its objects, unlike mSubQuestions,
        // which holds its own.
        if (subItems.isEmpty()) {
            subItems.addAll(subQuestions);
        }
        return this;
    }

    /**
     * The section title, else the name of the question type.
     */
    public String getTitle() {
        // A missing title parses to an empty string, so it falls through to the type name.
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        return getQuestionTypeName();
    }

    public String getQuestionTypeName() {
        // Uses type, which after fromJson mirrors questionType when the type key was missing.
        return QuestionTypes.getTypeName(type);
    }

    /**
     * Whether the student gave an answer, in text or in photos.
     */
    public boolean isDone() {
        // True with a non-empty studentAnswer or at least one entry in answerPhotos, even an empty
        // string.
        return !TextUtils.isEmpty(studentAnswer) || (answerPhotos != null && !answerPhotos.isEmpty());
    }

    /**
     * Returns the first non-empty value in argument order; when none qualifies, it returns the
     * last argument as it is, empty or null. It needs at least one argument, since with none the
     * final index is -1.
     */
    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return values[values.length - 1];
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QuestionItem)) {
            return false;
        }
        QuestionItem other = (QuestionItem) o;
        // Equal when the questionIds match. A null questionId equals only the same instance, while
        // two items parsed with no id both hold an empty string and compare equal.
        return questionId != null && questionId.equals(other.questionId);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only questionId, so changing it while the item sits in a hash
        // set or serves as a map key loses it there.
        return questionId == null ? 0 : questionId.hashCode();
    }

    /**
     * Adds the questions of a JSON array to the list; a missing array adds none.
     */
    public static void addQuestions(List<QuestionItem> list, JSONArray array) {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    // Each nested question parses its own sub questions the same way, to whatever
                    // depth the JSON has.
                    list.add(new QuestionItem().fromJson(item));
                }
            }
        }
    }

    /**
     * Adds the accounts (name, code, start, end) of a JSON array to the list.
     */
    public static void addUserAccounts(List<UserAccount> list, JSONArray array) {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(toUserAccount(item));
                }
            }
        }
    }

    public static void addStrings(List<String> list, JSONArray array) {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Every array position adds one string, so the list grows by exactly the array's
                // length; non-string values are turned to text.
                list.add(array.optString(i));
            }
        }
    }

    private static void addOptions(List<OptionsItem> list, JSONArray array) {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    // Builds each option from its code and value keys; missing keys give empty
                    // strings and non-object entries are skipped.
                    list.add(new OptionsItem(item.optString("code"), item.optString("value")));
                }
            }
        }
    }

    private static UserAccount toUserAccount(JSONObject json) {
        UserAccount account = new UserAccount();
        account.name = json.optString("name");
        account.code = json.optString("code");
        // start and end read 0 when missing or not numeric.
        account.start = json.optInt("start");
        account.end = json.optInt("end");
        return account;
    }
}
