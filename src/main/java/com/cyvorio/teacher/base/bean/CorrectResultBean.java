/*
 * Carries the outcome of correcting one question of a homework. The homework and question ids come
 * from the constructor, not from the response; parse then fills the answer list and a message from
 * the payload.
 */
package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CorrectResultBean extends BaseResult {

    private static final long serialVersionUID = 1L;

    public String homeworkId;
    public String questionId;
    public List<AnswerItem> answers = new ArrayList<AnswerItem>();
    public String message;

    /**
     * The ids tie the result to its request, because parse never reads them from JSON.
     */
    public CorrectResultBean(String homeworkId, String questionId) {
        this.homeworkId = homeworkId;
        this.questionId = questionId;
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
        // Each object element becomes an AnswerItem through fromJson, and whatever fromJson
        // returns is what gets stored. Non-object elements are skipped, so the list can be shorter
        // than the array.
        JSONArray answersArray = data.optJSONArray("answers");
        if (answersArray != null) {
            for (int i = 0; i < answersArray.length(); i++) {
                JSONObject item = answersArray.optJSONObject(i);
                if (item != null) {
                    answers.add(new AnswerItem().fromJson(item));
                }
            }
        }
        message = data.optString("message");
    }
}
