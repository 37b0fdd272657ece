/*
 * Maps a response's "isClose" flag to a numeric state after base parsing.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import org.json.JSONObject;

public class OnlineCloseClassInfo extends BaseResult {

    public int state;

    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        String isClose = jsonObject.optString("isClose");
        // Any case of "Y" gives 1, and any other or missing value gives 0.
        if ("Y".equalsIgnoreCase(isClose)){
            state = 1;
        } else {
            state = 0;
        }
    }
}
