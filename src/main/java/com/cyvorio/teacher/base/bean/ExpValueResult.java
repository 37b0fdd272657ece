/*
 * Reads a list of experience-value entries and lets them be sorted. parse builds one ExpValueItem
 * per object in "items", in array order. ExpValueItem.compareTo then orders entries by their time
 * text, so a sort puts the latest first.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpValueResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public List<ExpValueItem> items = new ArrayList<ExpValueItem>();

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
        JSONArray itemsArray = data.optJSONArray("items");
        if (itemsArray != null) {
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject item = itemsArray.optJSONObject(i);
                if (item != null) {
                    ExpValueItem child = new ExpValueItem();
                    child.parse(item);
                    items.add(child);
                }
            }
        }
    }

    public static class ExpValueItem implements Serializable, Comparable<ExpValueItem> {

        private static final long serialVersionUID = 1L;

        public String time;
        public int background;
        public int type;
        public String name;
        public String value;

        public void parse(JSONObject json) {
            time = json.optString("time");
            background = json.optInt("background");
            type = json.optInt("type");
            name = json.optString("name");
            value = json.optString("value");
        }

        /**
         * Newest first, by the time text.
         */
        @Override
        public int compareTo(ExpValueItem other) {
            // A null time counts as "", which sorts last because "" is smaller than any non-empty
            // text.
            String mine = time == null ? "" : time;
            String theirs = other.time == null ? "" : other.time;
            // The arguments are swapped to reverse natural String order: for mine "09:30" and
            // theirs "10:15" the result is positive, so "10:15" comes first. The comparison goes
            // character by character, so it follows time order only when the texts share one
            // fixed-width format.
            return theirs.compareTo(mine);
        }
    }
}
