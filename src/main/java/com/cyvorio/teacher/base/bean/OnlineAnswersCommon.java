/*
 * Holds the answers for one question of one homework. Both ids come from the constructor, and
 * parse fills mAnswerList with AnswerItem objects built through fromJson.
 */
package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineAnswersCommon extends BaseResult {

    private static final long serialVersionUID = 1L;

    public String homeworkId;
    public String questionId;
    public List<AnswerItem> mAnswerList = new ArrayList<AnswerItem>();

    /**
     * parse does not read these ids, so they keep the constructor's values after parsing.
     */
    public OnlineAnswersCommon(String homeworkId, String questionId) {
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
        // The JSON key is "answerList", without the field's m prefix.
        JSONArray mAnswerListArray = data.optJSONArray("answerList");
        if (mAnswerListArray != null) {
            for (int i = 0; i < mAnswerListArray.length(); i++) {
                // Non-object elements come back as null and are skipped, so the list can be
                // shorter than the array.
                JSONObject item = mAnswerListArray.optJSONObject(i);
                if (item != null) {
                    mAnswerList.add(new AnswerItem().fromJson(item));
                }
            }
        }
    }
}
