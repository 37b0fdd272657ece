/*
 * Reads the payload's "items" array into TextbookItem entries through each item's parse, appending
 * them in array order. A missing array leaves items empty, and non-object elements are passed
 * over.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TextbookList extends BaseResult {

    private static final long serialVersionUID = 1L;

    public List<TextbookItem> items = new ArrayList<TextbookItem>();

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
                // optJSONObject returns null for a non-object element, so this check must come
                // before parse, whose json argument must not be null.
                if (item != null) {
                    TextbookItem child = new TextbookItem();
                    child.parse(item);
                    items.add(child);
                }
            }
        }
    }
}
