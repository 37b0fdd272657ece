package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.http.BaseObject;

import org.json.JSONObject;

public class OnlineCompositionItemInfo extends BaseObject {

    public String tagId;

    public String tagText;

    /**
     * Only tagID is read; a missing key gives an empty string.
     */
    public void parse(JSONObject jsonObject) {
        tagId = jsonObject.optString("tagID");
    }
}
