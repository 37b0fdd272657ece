/*
 * A name/value node that can carry nested children of the same type. It is filled either by the
 * two-argument constructor or by parse, which reads "name" and "value" and recurses into a
 * "children" array.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeachItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String value;
    /**
     * parse appends here without clearing, so calling it twice on one node duplicates its
     * children.
     */
    public List<TeachItem> children = new ArrayList<TeachItem>();

    public TeachItem() {
    }

    /**
     * Builds a leaf directly without JSON, so children stays an empty list.
     */
    public TeachItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public void parse(JSONObject json) {
        name = json.optString("name");
        value = json.optString("value");
        JSONArray childrenArray = json.optJSONArray("children");
        if (childrenArray != null) {
            for (int i = 0; i < childrenArray.length(); i++) {
                JSONObject item = childrenArray.optJSONObject(i);
                if (item != null) {
                    TeachItem child = new TeachItem();
                    // Recursive: each child parses its own children, so the tree mirrors the
                    // JSON's nesting, and non-object elements are dropped at every level.
                    child.parse(item);
                    children.add(child);
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
