/*
 * Parses two arrays of CompositionLabel into separate lists, one for student labels and one for
 * teacher labels. Both loops follow one pattern: a missing key leaves its list empty and
 * non-object elements are skipped.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LabelListResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public List<CompositionLabel> studentLabels = new ArrayList<CompositionLabel>();
    public List<CompositionLabel> teacherLabels = new ArrayList<CompositionLabel>();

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
        // optJSONArray returns null for a missing or non-array value, and the list then stays
        // empty.
        JSONArray studentLabelsArray = data.optJSONArray("studentLabels");
        if (studentLabelsArray != null) {
            for (int i = 0; i < studentLabelsArray.length(); i++) {
                // Non-object elements come back as null and are dropped, so an array of [label,
                // "x", label] yields two labels.
                JSONObject item = studentLabelsArray.optJSONObject(i);
                if (item != null) {
                    CompositionLabel child = new CompositionLabel();
                    // Each label copies its own keys before it is added.
                    child.parse(item);
                    studentLabels.add(child);
                }
            }
        }
        // Teacher labels are read independently, so a missing "studentLabels" key does not affect
        // this list.
        JSONArray teacherLabelsArray = data.optJSONArray("teacherLabels");
        if (teacherLabelsArray != null) {
            for (int i = 0; i < teacherLabelsArray.length(); i++) {
                JSONObject item = teacherLabelsArray.optJSONObject(i);
                if (item != null) {
                    CompositionLabel child = new CompositionLabel();
                    child.parse(item);
                    teacherLabels.add(child);
                }
            }
        }
    }
}
