/*
 * Parses a paged paper list: the outer parse reads the total and builds one PaperItem per object
 * in "papers", and each PaperItem copies its own keys plus a string list of labels.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaperListResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public String total;
    public List<PaperItem> papers = new ArrayList<PaperItem>();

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
        // total is kept as the raw string, and a missing key gives "" rather than a number.
        total = data.optString("total");
        JSONArray papersArray = data.optJSONArray("papers");
        if (papersArray != null) {
            for (int i = 0; i < papersArray.length(); i++) {
                JSONObject item = papersArray.optJSONObject(i);
                // Non-object entries are skipped, and papers only grows, so parsing twice into one
                // instance lists each paper twice.
                if (item != null) {
                    PaperItem child = new PaperItem();
                    child.parse(item);
                    papers.add(child);
                }
            }
        }
    }

    public static class PaperItem implements Serializable {

        private static final long serialVersionUID = 1L;

        public String name;
        public int questionCount;
        public List<String> labels = new ArrayList<String>();
        public String id;

        public void parse(JSONObject json) {
            name = json.optString("name");
            // optInt gives 0 when the key is missing or cannot be read as a number.
            questionCount = json.optInt("questionCount");
            JSONArray labelsArray = json.optJSONArray("labels");
            if (labelsArray != null) {
                for (int i = 0; i < labelsArray.length(); i++) {
                    // Each label is read with optString, so a number such as 3 becomes "3".
                    labels.add(labelsArray.optString(i));
                }
            }
            id = json.optString("id");
        }
    }
}
