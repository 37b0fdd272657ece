/*
 * Parses a list of recommended question groups, building one top-level QuestionGroup per object in
 * the payload's "groups" array.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendGroupListInfo extends BaseResult {

    private static final long serialVersionUID = 1L;

    /**
     * Unlike QuestionListInfo.groups, this QuestionGroup is the top-level class with names, counts
     * and userType.
     */
    public List<QuestionGroup> groups = new ArrayList<QuestionGroup>();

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
        JSONArray groupsArray = data.optJSONArray("groups");
        if (groupsArray != null) {
            for (int i = 0; i < groupsArray.length(); i++) {
                JSONObject item = groupsArray.optJSONObject(i);
                if (item != null) {
                    QuestionGroup child = new QuestionGroup();
                    // Each item gets the full QuestionGroup parse, so if an item has its own
                    // "data" object, that object is read in place of the item's root keys.
                    child.parse(item);
                    groups.add(child);
                }
            }
        }
    }
}
