/*
 * Copies the "mobileCode", "currectTime", "lastTime" and "token" strings from a response after
 * base parsing, with no isAvailable() check.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import org.json.JSONObject;

public class OnlineSmsCodeInfo extends BaseResult {

    public String mobileCode;
    public String currectTime;
    public String lastTime;
    public String token;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Each absent field becomes an empty string rather than null.
        mobileCode = jsonObject.optString("mobileCode");
        currectTime = jsonObject.optString("currectTime");
        lastTime = jsonObject.optString("lastTime");
        token = jsonObject.optString("token");
    }
}
