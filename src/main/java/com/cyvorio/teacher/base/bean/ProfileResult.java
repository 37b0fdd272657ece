/*
 * Parses a profile response whose payload holds one "userItem" object, building the user through
 * UserItem.fromJson.
 */
package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.database.bean.UserItem;
import com.solsabex.framework.network.BaseResult;

import org.json.JSONObject;

public class ProfileResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public UserItem userItem;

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
        JSONObject userItemObject = data.optJSONObject("userItem");
        if (userItemObject != null) {
            // userItem takes whatever fromJson returns, and stays null when "userItem" is missing
            // or is not an object.
            userItem = new UserItem().fromJson(userItemObject);
        }
    }
}
