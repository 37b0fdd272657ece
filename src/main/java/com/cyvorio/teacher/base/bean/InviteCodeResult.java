/*
 * Reads four strings from an invite-code response, namely code, sharedCount, status and content,
 * taking them from "data" when it is an object and from the root otherwise.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import org.json.JSONObject;

public class InviteCodeResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public String code;
    /**
     * sharedCount and status stay as text and are empty when missing, so convert them before
     * comparing or counting.
     */
    public String sharedCount;
    public String status;
    public String content;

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
        code = data.optString("code");
        sharedCount = data.optString("sharedCount");
        status = data.optString("status");
        content = data.optString("content");
    }
}
