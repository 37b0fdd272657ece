package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentListResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public List<StudentItem> students = new ArrayList<StudentItem>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json == null) {
            return;
        }
        // The payload sits under "data"; list items carry their keys at the root.
        // get-all-student answers an array under "data" with the teacher's other students too;
        // the class's own students are those with isJoin 1.
        JSONArray joined = json.optJSONArray("data");
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            data = json;
        }
        JSONArray studentsArray = joined != null ? joined : data.optJSONArray("students");
        if (studentsArray != null) {
            for (int i = 0; i < studentsArray.length(); i++) {
                JSONObject item = studentsArray.optJSONObject(i);
                if (item != null && (joined == null || item.optInt("isJoin") == 1)) {
                    StudentItem child = new StudentItem();
                    child.parse(item);
                    students.add(child);
                }
            }
        }
    }
}
