/*
 * Parses two independent trees from the payload, "publishers" and "textbooks", each a list of
 * TextbookTreeItem. TextbookTreeItem.parse recurses into "children", so every level of either tree
 * is read by the same code. The isSelected and hidden flags are read at each level. Missing arrays
 * leave their lists empty.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TextbookListResponse extends BaseResult {

    private static final long serialVersionUID = 1L;

    /**
     * publishers and textbooks share one node type but are filled by separate loops, and nothing
     * here links a textbook to a publisher.
     */
    public List<TextbookTreeItem> publishers = new ArrayList<TextbookTreeItem>();
    public List<TextbookTreeItem> textbooks = new ArrayList<TextbookTreeItem>();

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
        JSONArray publishersArray = data.optJSONArray("publishers");
        if (publishersArray != null) {
            for (int i = 0; i < publishersArray.length(); i++) {
                JSONObject item = publishersArray.optJSONObject(i);
                if (item != null) {
                    TextbookTreeItem child = new TextbookTreeItem();
                    child.parse(item);
                    publishers.add(child);
                }
            }
        }
        JSONArray textbooksArray = data.optJSONArray("textbooks");
        if (textbooksArray != null) {
            for (int i = 0; i < textbooksArray.length(); i++) {
                JSONObject item = textbooksArray.optJSONObject(i);
                if (item != null) {
                    TextbookTreeItem child = new TextbookTreeItem();
                    child.parse(item);
                    textbooks.add(child);
                }
            }
        }
    }

    public static class TextbookTreeItem implements Serializable {

        private static final long serialVersionUID = 1L;

        public String name;
        public String value;
        public List<TextbookTreeItem> children = new ArrayList<TextbookTreeItem>();
        /**
         * isSelected and hidden default to false when their keys are missing from a node's JSON.
         */
        public boolean isSelected;
        public boolean hidden;

        public void parse(JSONObject json) {
            name = json.optString("name");
            value = json.optString("value");
            // Recursion: each child parses its own "children", and non-object elements are dropped
            // at every level.
            JSONArray childrenArray = json.optJSONArray("children");
            if (childrenArray != null) {
                for (int i = 0; i < childrenArray.length(); i++) {
                    JSONObject item = childrenArray.optJSONObject(i);
                    if (item != null) {
                        TextbookTreeItem child = new TextbookTreeItem();
                        child.parse(item);
                        children.add(child);
                    }
                }
            }
            isSelected = json.optBoolean("isSelected");
            hidden = json.optBoolean("hidden");
        }

        /**
         * getName and getValue return the parsed strings, which are empty rather than null once
         * parse has run on an object without those keys.
         */
        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
