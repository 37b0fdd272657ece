/*
 * Parses a homework detail response into a question list, a question count and three rate and
 * submit values kept as strings, and on request sorts those questions into thirteen per-section
 * lists. parse must run before groupQuestions, because grouping reads questionList.
 * getGroupedQuestions returns null until groupQuestions has run, and each call to groupQuestions
 * rebuilds every list from scratch.
 */
package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkDetailRequest extends BaseResult {

    private static final long serialVersionUID = 1L;

    public List<QuestionItem> questionList = new ArrayList<QuestionItem>();
    public int count;
    public String myRightRate;
    public String classRightRate;
    public String mySubmitNo;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // Once the base parse has run, a null payload stops here: questionList stays empty, count
        // stays 0 and the three strings stay null.
        if (json == null) {
            return;
        }
        // The payload sits under "data"; list items carry their keys at the root.
        JSONObject data = json.optJSONObject("data");
        // optJSONObject returns null both when "data" is absent and when it holds something other
        // than an object, and in either case the keys are read from the root.
        if (data == null) {
            data = json;
        }
        QuestionItem.addQuestions(questionList, data.optJSONArray("questionList"));
        // optInt gives 0 for a missing or non-numeric count, and each optString below gives an
        // empty string for a missing key.
        count = data.optInt("count");
        myRightRate = data.optString("myRightRate");
        classRightRate = data.optString("classRightRate");
        mySubmitNo = data.optString("mySubmitNo");
    }

    /**
     * Null until groupQuestions runs; after that it holds SECTION_COUNT lists indexed by section
     * number.
     */
    private List<List<QuestionItem>> groupedQuestions;

    public List<QuestionItem> getQuestionList() {
        return questionList;
    }

    /**
     * Sorts the questions into the answer sheet's sections, one list per section. A question with
     * sub questions goes to a grouped section, any other to a single-row one.
     */
    public void groupQuestions() {
        groupedQuestions = new ArrayList<List<QuestionItem>>();
        for (int i = 0; i < SECTION_COUNT; i++) {
            groupedQuestions.add(new ArrayList<QuestionItem>());
        }
        for (QuestionItem item : questionList) {
            // A type from 0 to 12 picks its own section, and any other type falls to the last
            // section, so type 20 and type -1 both start at 12.
            int section = item.type >= 0 && item.type < SECTION_COUNT ? item.type : SECTION_COUNT - 1;
            boolean hasSubQuestions = item.subQuestions != null && !item.subQuestions.isEmpty();
            // When the section's kind does not match the item, the item is redirected: type 7 with
            // sub questions stays at 7, type 7 without them moves to 12, and type 3 with them
            // moves to 1.
            if (isGroupedSection(section) != hasSubQuestions) {
                section = hasSubQuestions ? 1 : SECTION_COUNT - 1;
            }
            groupedQuestions.get(section).add(item);
        }
    }

    public List<List<QuestionItem>> getGroupedQuestions() {
        return groupedQuestions;
    }

    /**
     * Sections are numbered 0 to 12, and the last one also takes types outside that range.
     */
    private static final int SECTION_COUNT = 13;

    /**
     * Only these five sections take questions that have sub questions, and every other section
     * takes questions that have none.
     */
    private static boolean isGroupedSection(int section) {
        return section == 1 || section == 2 || section == 7 || section == 8 || section == 9;
    }
}
