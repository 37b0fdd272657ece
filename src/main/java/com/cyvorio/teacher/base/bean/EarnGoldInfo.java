package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import org.json.JSONObject;

public class EarnGoldInfo extends BaseResult {

    private static final long serialVersionUID = 1L;

    public boolean hasEntry;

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
        hasEntry = data.optBoolean("hasEntry");
    }
}
