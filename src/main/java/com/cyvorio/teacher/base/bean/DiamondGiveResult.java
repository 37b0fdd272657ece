/*
 * Reads the result of giving diamonds to a student: the student id and the remaining and total
 * counts, all kept as strings.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import org.json.JSONObject;

public class DiamondGiveResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public String studentId;
    public String remainCount;
    public String totalCount;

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
        // Missing keys give "" rather than null, so checks on these fields need isEmpty, not a
        // null test.
        studentId = data.optString("studentId");
        remainCount = data.optString("remainCount");
        totalCount = data.optString("totalCount");
    }
}
