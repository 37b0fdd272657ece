/*
 * Reads an "expItems" array into ExpItem name and value pairs, keeping both as strings in array
 * order.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LevelExpInfo extends BaseResult {

    private static final long serialVersionUID = 1L;

    public List<ExpItem> expItems = new ArrayList<ExpItem>();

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
        // A missing or non-array "expItems" value leaves expItems empty.
        JSONArray expItemsArray = data.optJSONArray("expItems");
        if (expItemsArray != null) {
            for (int i = 0; i < expItemsArray.length(); i++) {
                // Non-object elements are skipped.
                JSONObject item = expItemsArray.optJSONObject(i);
                if (item != null) {
                    ExpItem child = new ExpItem();
                    child.parse(item);
                    expItems.add(child);
                }
            }
        }
    }

    public static class ExpItem implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * value is stored as text and is empty when missing, so convert it before using it as a
         * number.
         */
        public String value;
        public String name;

        /**
         * json must be non-null, or the first optString call throws NullPointerException.
         */
        public void parse(JSONObject json) {
            value = json.optString("value");
            name = json.optString("name");
        }
    }
}
