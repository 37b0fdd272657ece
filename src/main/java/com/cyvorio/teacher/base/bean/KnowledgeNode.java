/*
 * Models one node of a knowledge tree. The node parses itself and, recursively, its "children"
 * array into child nodes, then reads its name, id, title and question count.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KnowledgeNode implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Nesting depth follows the JSON, and each level adds one call frame during parse.
     */
    public List<KnowledgeNode> children = new ArrayList<KnowledgeNode>();
    public String name;
    public int questionCount;
    public String id;
    public String title;

    /**
     * json must be non-null. A missing children array leaves children empty, non-object children
     * are skipped, and questionCount is taken as given rather than summed from the children.
     */
    public void parse(JSONObject json) {
        JSONArray childrenArray = json.optJSONArray("children");
        if (childrenArray != null) {
            for (int i = 0; i < childrenArray.length(); i++) {
                JSONObject item = childrenArray.optJSONObject(i);
                if (item != null) {
                    KnowledgeNode child = new KnowledgeNode();
                    child.parse(item);
                    children.add(child);
                }
            }
        }
        name = json.optString("name");
        questionCount = json.optInt("questionCount");
        id = json.optString("id");
        title = json.optString("title");
    }
}
