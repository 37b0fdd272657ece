/*
 * Parses one page of join entries into a list, using EarnGoldDetailData.JoinTeacherItem as the
 * element type, and records the page number the response reports.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinTeacherList extends BaseResult {

    private static final long serialVersionUID = 1L;

    public List<EarnGoldDetailData.JoinTeacherItem> items = new ArrayList<EarnGoldDetailData.JoinTeacherItem>();
    public int page;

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
        // A missing or non-array "items" value leaves the list empty.
        JSONArray itemsArray = data.optJSONArray("items");
        if (itemsArray != null) {
            for (int i = 0; i < itemsArray.length(); i++) {
                // Elements that are not objects are skipped, so the list can be shorter than the
                // array.
                JSONObject item = itemsArray.optJSONObject(i);
                if (item != null) {
                    EarnGoldDetailData.JoinTeacherItem child = new EarnGoldDetailData.JoinTeacherItem();
                    child.parse(item);
                    items.add(child);
                }
            }
        }
        // page reads as 0 when the key is absent, which looks the same as a reported page 0.
        page = data.optInt("page");
    }
}
