/*
 * Turns the reply's "list" array, under "data" or at the root, into ClassInfoItem records built by
 * fromJson, in the server's order.
 */
package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassListInfo extends BaseResult {

    private static final long serialVersionUID = 1L;

    /**
     * Filled from the JSON key "list", not "classList"; it starts empty so it is never null.
     */
    public List<ClassInfoItem> classList = new ArrayList<ClassInfoItem>();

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
        JSONArray classListArray = data.optJSONArray("list");
        if (classListArray != null) {
            for (int i = 0; i < classListArray.length(); i++) {
                JSONObject item = classListArray.optJSONObject(i);
                // Entries that are not objects are skipped; a missing array leaves the list empty.
                if (item != null) {
                    classList.add(new ClassInfoItem().fromJson(item));
                }
            }
        }
    }
}
