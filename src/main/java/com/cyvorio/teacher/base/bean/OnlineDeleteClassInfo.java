/*
 * Parses the "classItems" array of a response into ClassInfoItem objects through fromJson.
 */
package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineDeleteClassInfo extends BaseResult {

    private static final long serialVersionUID = 1L;

    public List<ClassInfoItem> mClassItems = new ArrayList<ClassInfoItem>();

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
        // The key is "classItems", without the field's m prefix, and a missing or non-array value
        // leaves mClassItems empty.
        JSONArray mClassItemsArray = data.optJSONArray("classItems");
        if (mClassItemsArray != null) {
            for (int i = 0; i < mClassItemsArray.length(); i++) {
                // Non-object elements are skipped.
                JSONObject item = mClassItemsArray.optJSONObject(i);
                if (item != null) {
                    mClassItems.add(new ClassInfoItem().fromJson(item));
                }
            }
        }
    }
}
