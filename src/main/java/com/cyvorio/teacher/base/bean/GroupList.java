/*
 * Holds a list of AssignGroup entries plus an optional default group, read by parse straight from
 * one JSON object with no envelope step.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupList implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<AssignGroup> list = new ArrayList<AssignGroup>();
    public AssignGroup defaultGroup;

    /**
     * json must be non-null. List entries that are not objects are skipped, and defaultGroup stays
     * null without a "defaultGroup" object. Repeated calls append to list.
     */
    public void parse(JSONObject json) {
        JSONArray listArray = json.optJSONArray("list");
        if (listArray != null) {
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject item = listArray.optJSONObject(i);
                if (item != null) {
                    AssignGroup child = new AssignGroup();
                    child.parse(item);
                    list.add(child);
                }
            }
        }
        JSONObject defaultGroupObject = json.optJSONObject("defaultGroup");
        if (defaultGroupObject != null) {
            defaultGroup = new AssignGroup();
            defaultGroup.parse(defaultGroupObject);
        }
    }
}
