package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.http.BaseObject;

import org.json.JSONObject;

public class OnlineQuestionTypes extends BaseObject {

    public String mQuestionTypes;

    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Kept as one raw string, and stays null unless isAvailable() is true.
        if (isAvailable()) {
            mQuestionTypes = jsonObject.optString("questionType");
        }

    }
}
