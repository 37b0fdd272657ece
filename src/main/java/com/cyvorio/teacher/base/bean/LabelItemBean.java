/*
 * Holds one label's count, type, text and ids, plus a list of student entries read as plain
 * strings.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LabelItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int count;
    public String content;
    public int type;
    /**
     * Entries stay in array order.
     */
    public List<String> studentList = new ArrayList<String>();
    public String labelId;
    public String labelName;

    public void parse(JSONObject json) {
        count = json.optInt("count");
        content = json.optString("content");
        type = json.optInt("type");
        JSONArray studentListArray = json.optJSONArray("studentList");
        if (studentListArray != null) {
            for (int i = 0; i < studentListArray.length(); i++) {
                // Every element is kept, with optString turning non-string values into text, so
                // the list length always equals the array length.
                studentList.add(studentListArray.optString(i));
            }
        }
        labelId = json.optString("labelId");
        labelName = json.optString("labelName");
    }
}
