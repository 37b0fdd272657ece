/*
 * Reads the payload's "sections" array into KnowledgeNode objects, each filled by that class's own
 * parse. Non-object elements are skipped, and a missing array leaves the list empty.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionList extends BaseResult {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty and parse only appends, so parsing twice into one instance keeps the first
     * response's nodes ahead of the second's.
     */
    public List<KnowledgeNode> sections = new ArrayList<KnowledgeNode>();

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
        JSONArray sectionsArray = data.optJSONArray("sections");
        if (sectionsArray != null) {
            for (int i = 0; i < sectionsArray.length(); i++) {
                JSONObject item = sectionsArray.optJSONObject(i);
                if (item != null) {
                    KnowledgeNode child = new KnowledgeNode();
                    child.parse(item);
                    sections.add(child);
                }
            }
        }
    }
}
