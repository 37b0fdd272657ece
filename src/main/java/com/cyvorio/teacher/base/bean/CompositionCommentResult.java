/*
 * Collects four lists of LabelItemBean from a comment response: good, to-do, error and right
 * labels. parse runs the same loop over each of the four array keys, building one LabelItemBean
 * per object element and appending it to the matching list. The lists start empty and are never
 * replaced, so callers can read them without null checks.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompositionCommentResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public List<LabelItemBean> goodLabels = new ArrayList<LabelItemBean>();
    public List<LabelItemBean> todoLabels = new ArrayList<LabelItemBean>();
    public List<LabelItemBean> errorLabels = new ArrayList<LabelItemBean>();
    public List<LabelItemBean> rightLabels = new ArrayList<LabelItemBean>();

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
        // A missing array leaves the list empty. Elements that are not JSON objects are skipped
        // because optJSONObject returns null for them, so [{...}, 3, {...}] yields two labels.
        JSONArray goodLabelsArray = data.optJSONArray("goodLabels");
        if (goodLabelsArray != null) {
            for (int i = 0; i < goodLabelsArray.length(); i++) {
                JSONObject item = goodLabelsArray.optJSONObject(i);
                if (item != null) {
                    LabelItemBean child = new LabelItemBean();
                    child.parse(item);
                    // Entries are appended, not set, so calling parse twice on one instance
                    // doubles every list.
                    goodLabels.add(child);
                }
            }
        }
        JSONArray todoLabelsArray = data.optJSONArray("todoLabels");
        if (todoLabelsArray != null) {
            for (int i = 0; i < todoLabelsArray.length(); i++) {
                JSONObject item = todoLabelsArray.optJSONObject(i);
                if (item != null) {
                    LabelItemBean child = new LabelItemBean();
                    child.parse(item);
                    todoLabels.add(child);
                }
            }
        }
        JSONArray errorLabelsArray = data.optJSONArray("errorLabels");
        if (errorLabelsArray != null) {
            for (int i = 0; i < errorLabelsArray.length(); i++) {
                JSONObject item = errorLabelsArray.optJSONObject(i);
                if (item != null) {
                    LabelItemBean child = new LabelItemBean();
                    child.parse(item);
                    errorLabels.add(child);
                }
            }
        }
        // Follows the same skip rules as the loops above, and each list keeps the order of its
        // JSON array.
        JSONArray rightLabelsArray = data.optJSONArray("rightLabels");
        if (rightLabelsArray != null) {
            for (int i = 0; i < rightLabelsArray.length(); i++) {
                JSONObject item = rightLabelsArray.optJSONObject(i);
                if (item != null) {
                    LabelItemBean child = new LabelItemBean();
                    child.parse(item);
                    rightLabels.add(child);
                }
            }
        }
    }
}
