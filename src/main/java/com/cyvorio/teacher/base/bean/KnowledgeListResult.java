package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the top level of a knowledge tree from the "knowledgeList" array. Each element's
 * KnowledgeNode.parse recursively builds that element's own children, so after parse the whole
 * tree hangs off knowledgeList.
 */
public class KnowledgeListResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public List<KnowledgeNode> knowledgeList = new ArrayList<KnowledgeNode>();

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
        // A missing or non-array "knowledgeList" value leaves the list empty.
        JSONArray knowledgeListArray = data.optJSONArray("knowledgeList");
        if (knowledgeListArray != null) {
            for (int i = 0; i < knowledgeListArray.length(); i++) {
                // Non-object elements are skipped.
                JSONObject item = knowledgeListArray.optJSONObject(i);
                if (item != null) {
                    KnowledgeNode child = new KnowledgeNode();
                    // parse recurses into the child's nested children before the add, so each node
                    // enters the list complete.
                    child.parse(item);
                    knowledgeList.add(child);
                }
            }
        }
    }
}
