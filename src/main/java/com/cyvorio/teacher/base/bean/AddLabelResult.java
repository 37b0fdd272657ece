/*
 * Reads a new label's text and id from a reply whose fields sit under "data" or at the root.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import org.json.JSONObject;

public class AddLabelResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public String labelText;
    public String labelId;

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
        // optString gives "" for a missing key, so after a parse with non-null JSON these are not
        // null.
        labelText = data.optString("labelText");
        labelId = data.optString("labelId");
    }
}
