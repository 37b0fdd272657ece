/*
 * Holds one answer parsed from a server object, plus the flags the correction screens set, and
 * answers three questions about it from that state. fromJson fills scalar fields with org.json's
 * defaults (empty string, 0, false) and appends the file items and the two label lists. It returns
 * this, so callers can parse in one expression. isCorrected, isSubmitted and isAnswered read only
 * fields that fromJson sets.
 */
package com.cyvorio.teacher.base.database.bean;

import android.text.TextUtils;

import com.cyvorio.teacher.base.bean.CompositionLabel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One student's answer to one question, with its correction state.
 */
public class AnswerItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String answerId;
    public String mHomeworkId;
    public String mQuestionId;
    public String studentId;
    public List<FillinWithPicAnswerItem> items = new ArrayList<FillinWithPicAnswerItem>();
    public String answers;
    public String correctAnswers;
    public boolean mIsCached;
    public String correctScore;
    public String isPraise;
    public String isSuggest;
    public String comment;
    public boolean isCorrecting;
    public String questionContent;
    public String answer;
    public String studentName;
    public boolean inCorrectMode;
    public List<CompositionLabel> studentLabels = new ArrayList<CompositionLabel>();
    public List<CompositionLabel> teacherLabels = new ArrayList<CompositionLabel>();
    public int score;
    public String questionId;
    public int status;

    /**
     * A null object leaves every field as it was. Lists are appended to, not cleared, so a reused
     * instance keeps earlier entries ahead of new ones.
     */
    public AnswerItem fromJson(JSONObject json) {
        if (json == null) {
            return this;
        }
        answerId = json.optString("answerId");
        mHomeworkId = json.optString("homeworkId");
        // mQuestionId and questionId both read the questionId key, so they match after each parse.
        mQuestionId = json.optString("questionId");
        studentId = json.optString("studentId");
        JSONArray itemsArray = json.optJSONArray("items");
        if (itemsArray != null) {
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject item = itemsArray.optJSONObject(i);
                if (item != null) {
                    FillinWithPicAnswerItem child = new FillinWithPicAnswerItem();
                    child.parse(item);
                    items.add(child);
                }
            }
        }
        answers = json.optString("answers");
        correctAnswers = json.optString("correctAnswers");
        // optBoolean also accepts the strings true and false; any other value, or no key, gives
        // false.
        mIsCached = json.optBoolean("isCached");
        correctScore = json.optString("correctScore");
        // isPraise and isSuggest stay strings as sent, not booleans, so callers compare text.
        isPraise = json.optString("isPraise");
        isSuggest = json.optString("isSuggest");
        comment = json.optString("comment");
        isCorrecting = json.optBoolean("isCorrecting");
        questionContent = json.optString("questionContent");
        answer = json.optString("answer");
        studentName = json.optString("studentName");
        inCorrectMode = json.optBoolean("inCorrectMode");
        JSONArray studentLabelsArray = json.optJSONArray("studentLabels");
        if (studentLabelsArray != null) {
            for (int i = 0; i < studentLabelsArray.length(); i++) {
                JSONObject item = studentLabelsArray.optJSONObject(i);
                if (item != null) {
                    CompositionLabel child = new CompositionLabel();
                    child.parse(item);
                    studentLabels.add(child);
                }
            }
        }
        JSONArray teacherLabelsArray = json.optJSONArray("teacherLabels");
        if (teacherLabelsArray != null) {
            for (int i = 0; i < teacherLabelsArray.length(); i++) {
                JSONObject item = teacherLabelsArray.optJSONObject(i);
                if (item != null) {
                    CompositionLabel child = new CompositionLabel();
                    child.parse(item);
                    teacherLabels.add(child);
                }
            }
        }
        // A missing or non-numeric score gives 0, while correctScore keeps the server's text.
        score = json.optInt("score");
        questionId = json.optString("questionId");
        status = json.optInt("status");
        return this;
    }

    public boolean isCorrected() {
        // Only status 2 counts as corrected; a missing status parses to 0 and so reads as not
        // submitted.
        return status == STATUS_CORRECTED;
    }

    public boolean isSubmitted() {
        // Any status other than 0 counts, so a corrected answer (2) and an unknown code such as 5
        // are both submitted.
        return status != STATUS_NOT_SUBMITTED;
    }

    public boolean isAnswered() {
        // True when either answer string is non-empty or at least one file item was parsed; for
        // example, two items with both strings empty gives true.
        return !TextUtils.isEmpty(answers) || !TextUtils.isEmpty(answer) || (items != null && !items.isEmpty());
    }

    public static final int STATUS_NOT_SUBMITTED = 0;

    public static final int STATUS_SUBMITTED = 1;

    public static final int STATUS_CORRECTED = 2;

    public static class FillinWithPicAnswerItem implements Serializable {

        private static final long serialVersionUID = 1L;

        public String answerId;
        public String correctScore;

        /**
         * Expects a non-null object, which fromJson ensures by skipping null entries; both values
         * stay strings.
         */
        public void parse(JSONObject json) {
            answerId = json.optString("answerId");
            correctScore = json.optString("correctScore");
        }
    }
}
