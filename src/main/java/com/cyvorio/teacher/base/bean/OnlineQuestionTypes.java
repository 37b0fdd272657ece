/*
 * Reads the "questionType" string from a response into mQuestionTypes.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import org.json.JSONObject;

public class OnlineQuestionTypes extends BaseResult {

    public String mQuestionTypes;

    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Without isAvailable() the field stays null rather than empty.
        if (isAvailable()) {
            mQuestionTypes = jsonObject.optString("questionType");
        }

    }
}
