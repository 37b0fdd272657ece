/*
 * Parses an upload response's "resultItems" array into AnswerResult objects, each holding an
 * answer id, a score and the correct answers as strings.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineUploadInfo extends BaseResult {

    private static final long serialVersionUID = 1L;

    public List<AnswerResult> mResultItems = new ArrayList<AnswerResult>();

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
        // The key is "resultItems", without the m prefix, and a missing or non-array value leaves
        // mResultItems empty.
        JSONArray mResultItemsArray = data.optJSONArray("resultItems");
        if (mResultItemsArray != null) {
            for (int i = 0; i < mResultItemsArray.length(); i++) {
                // Non-object elements are skipped.
                JSONObject item = mResultItemsArray.optJSONObject(i);
                if (item != null) {
                    AnswerResult child = new AnswerResult();
                    // Each result copies its keys before it is added.
                    child.parse(item);
                    mResultItems.add(child);
                }
            }
        }
    }

    public static class AnswerResult implements Serializable {

        private static final long serialVersionUID = 1L;

        public String mAnswerId;
        public String mScore;
        public String mCorrectAnswers;

        /**
         * Reads the unprefixed keys "answerId", "score" and "correctAnswers". All three stay as
         * text and are empty when missing, and a null json throws NullPointerException.
         */
        public void parse(JSONObject json) {
            mAnswerId = json.optString("answerId");
            mScore = json.optString("score");
            mCorrectAnswers = json.optString("correctAnswers");
        }
    }
}
