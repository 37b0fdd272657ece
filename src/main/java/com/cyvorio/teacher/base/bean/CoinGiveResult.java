/*
 * Reads the result of giving coins to a student: the student id, the coin and remaining counts as
 * text, and an optional reward task parsed with the shared EarnGoldDetailData.RewardTask.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import org.json.JSONObject;

public class CoinGiveResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public String studentId;
    public String coinCount;
    public EarnGoldDetailData.RewardTask rewardTask;
    public String remainCount;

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
        // Counts are kept as strings: optString turns a numeric 5 into "5" and a missing key into
        // "", never null.
        studentId = data.optString("studentId");
        coinCount = data.optString("coinCount");
        // rewardTask stays null unless the payload holds a "rewardTask" object.
        JSONObject rewardTaskObject = data.optJSONObject("rewardTask");
        if (rewardTaskObject != null) {
            rewardTask = new EarnGoldDetailData.RewardTask();
            rewardTask.parse(rewardTaskObject);
        }
        remainCount = data.optString("remainCount");
    }
}
