/*
 * Parses one homework section's questions into mQuestions through QuestionItem.addQuestions. The
 * homework and section ids come from the constructor and are not read from the response.
 */
package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineQuestionListInfo extends BaseResult {

    private static final long serialVersionUID = 1L;

    public String homeworkId;
    public String sectionId;
    public List<QuestionItem> mQuestions = new ArrayList<QuestionItem>();

    /**
     * parse never overwrites these ids.
     */
    public OnlineQuestionListInfo(String homeworkId, String sectionId) {
        this.homeworkId = homeworkId;
        this.sectionId = sectionId;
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
        // The key read here is "questions", and optJSONArray passes null when it is missing or not
        // an array.
        QuestionItem.addQuestions(mQuestions, data.optJSONArray("questions"));
    }
}
