/*
 * Collects the answers to one question of a homework, along with the question text, right answer,
 * analysis, section name, knowledge points, recorders and related homework entries. The ids and
 * the answer-model type come from the constructors, while parse fills everything else from the
 * payload. QuestionItem helpers fill the recorder and knowledge lists, and each item's fromJson
 * fills the homework entries and answers.
 */
package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.cyvorio.teacher.base.database.bean.HomeworkInfo;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkAnswers extends BaseResult {

    private static final long serialVersionUID = 1L;

    public String homeworkId;
    public String questionId;
    public String type;
    public List<HomeworkInfo> items = new ArrayList<HomeworkInfo>();
    public List<UserAccount> recorders = new ArrayList<UserAccount>();
    public String questionContent;
    public String rightAnswer;
    public String analysis;
    public String sectionName;
    public List<String> knowledgeList = new ArrayList<String>();
    public List<AnswerItem> answers = new ArrayList<AnswerItem>();

    /**
     * The two-argument form leaves type null.
     */
    public HomeworkAnswers(String homeworkId, String questionId) {
        this(homeworkId, questionId, null);
    }

    /**
     * type names the answer model, e.g. "type_composition"; null for the plain one.
     */
    public HomeworkAnswers(String homeworkId, String questionId, String type) {
        this.homeworkId = homeworkId;
        this.questionId = questionId;
        this.type = type;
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
        JSONArray itemsArray = data.optJSONArray("items");
        if (itemsArray != null) {
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject item = itemsArray.optJSONObject(i);
                if (item != null) {
                    items.add(new HomeworkInfo().fromJson(item));
                }
            }
        }
        // The array goes to the helper as optJSONArray returns it, which is null when the key is
        // absent, so the helper has to handle that case.
        QuestionItem.addUserAccounts(recorders, data.optJSONArray("recorders"));
        questionContent = data.optString("questionContent");
        rightAnswer = data.optString("rightAnswer");
        analysis = data.optString("analysis");
        sectionName = data.optString("sectionName");
        QuestionItem.addStrings(knowledgeList, data.optJSONArray("knowledgeList"));
        // Only object elements become AnswerItems, stored as fromJson returns them, and the list
        // keeps the array order.
        JSONArray answersArray = data.optJSONArray("answers");
        if (answersArray != null) {
            for (int i = 0; i < answersArray.length(); i++) {
                JSONObject item = answersArray.optJSONObject(i);
                if (item != null) {
                    answers.add(new AnswerItem().fromJson(item));
                }
            }
        }
    }

    /**
     * Replaces the list reference instead of copying it, so later changes the caller makes to that
     * list show here; passing null makes items null.
     */
    public void setItems(List<HomeworkInfo> items) {
        this.items = items;
    }
}
