/*
 * Parses a response carrying one question, built from the payload's "question" object through
 * QuestionItem.fromJson.
 */
package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.solsabex.framework.network.BaseResult;

import org.json.JSONObject;

public class QuestionResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public QuestionItem question;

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
        JSONObject questionObject = data.optJSONObject("question");
        // question stays null when the key is missing or is not an object, and otherwise takes
        // whatever fromJson returns.
        if (questionObject != null) {
            question = new QuestionItem().fromJson(questionObject);
        }
    }
}
