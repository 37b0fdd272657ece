/*
 * Holds an invite code and its "num" value, both read as strings from the response.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import org.json.JSONObject;

public class OnlineInviteCodeInfo extends BaseResult{
    public String inviteCode;
    public String num;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Both fields stay null unless isAvailable() holds.
        if(isAvailable()){
            inviteCode = jsonObject.optString("inviteCode");
            num = jsonObject.optString("num");
        }
    }
}
