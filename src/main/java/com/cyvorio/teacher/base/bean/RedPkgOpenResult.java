/*
 * Fills five public fields from a JSON response after the base class has parsed it. If the object
 * is null, parse returns early and every field keeps its Java default.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import org.json.JSONObject;

public class RedPkgOpenResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public boolean showPopup;
    public String pkgId;
    public String desc;
    public String totalCoin;
    public boolean hasRedPkg;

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
        // Missing keys leave the flags false and the strings empty, because optBoolean and
        // optString supply those defaults. totalCoin is kept as text, so a numeric value arrives
        // in its string form.
        showPopup = data.optBoolean("showPopup");
        pkgId = data.optString("pkgId");
        desc = data.optString("desc");
        totalCoin = data.optString("totalCoin");
        hasRedPkg = data.optBoolean("hasRedPkg");
    }
}
