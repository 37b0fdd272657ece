/*
 * Parses the class returned in a response into a single ClassInfoItem through fromJson.
 */
package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.solsabex.framework.network.BaseResult;

import org.json.JSONObject;

public class OnlineAddClassInfo extends BaseResult {

    private static final long serialVersionUID = 1L;

    public ClassInfoItem info;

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
        // info stays null when "info" is missing or is not an object, so check it before use.
        JSONObject infoObject = data.optJSONObject("info");
        if (infoObject != null) {
            info = new ClassInfoItem().fromJson(infoObject);
        }
    }
}
