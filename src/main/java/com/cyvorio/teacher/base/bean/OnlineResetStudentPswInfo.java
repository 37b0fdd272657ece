/*
 * Reads the "newPassword" string from a response, with no isAvailable() check.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import org.json.JSONObject;

public class OnlineResetStudentPswInfo extends BaseResult{

    public String newPassword;

    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // A missing field yields an empty string.
        newPassword = jsonObject.optString("newPassword");
    }
}
