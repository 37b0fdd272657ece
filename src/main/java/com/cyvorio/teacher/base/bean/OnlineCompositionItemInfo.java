/*
 * Copies a tag item's "tagID" field into tagId, which is an empty string when the field is absent.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import org.json.JSONObject;

public class OnlineCompositionItemInfo extends BaseResult {

    public String tagId;

    public String tagText;

    public void parse(JSONObject jsonObject) {
        tagId = jsonObject.optString("tagID");
    }
}
