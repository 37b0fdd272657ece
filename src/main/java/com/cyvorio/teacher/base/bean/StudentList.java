/*
 * Parses a student list response. parse walks the payload's "students" array into StuData rows,
 * and each StuData may own a Report built from its nested "report" object. Report keeps a score, a
 * list of content strings and xuanXunType, and getContent gives bounds-checked access to those
 * strings by index.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentList extends BaseResult {

    private static final long serialVersionUID = 1L;

    public List<StuData> students = new ArrayList<StuData>();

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
        JSONArray studentsArray = data.optJSONArray("students");
        if (studentsArray != null) {
            for (int i = 0; i < studentsArray.length(); i++) {
                JSONObject item = studentsArray.optJSONObject(i);
                if (item != null) {
                    StuData child = new StuData();
                    child.parse(item);
                    students.add(child);
                }
            }
        }
    }

    public static class StuData implements Serializable {

        private static final long serialVersionUID = 1L;

        public String name;
        public String studentId;
        /**
         * Null when the student's JSON has no "report" object, so callers must check it before
         * reading score or contents.
         */
        public Report report;
        public String studentNumber;

        public void parse(JSONObject json) {
            name = json.optString("name");
            studentId = json.optString("studentId");
            JSONObject reportObject = json.optJSONObject("report");
            if (reportObject != null) {
                report = new Report();
                report.parse(reportObject);
            }
            studentNumber = json.optString("studentNumber");
        }
    }

    public static class Report implements Serializable {

        private static final long serialVersionUID = 1L;

        public int score;
        /**
         * Starts empty and parse only appends to it.
         */
        public List<String> contents = new ArrayList<String>();
        public int xuanXunType;

        public void parse(JSONObject json) {
            score = json.optInt("score");
            JSONArray contentsArray = json.optJSONArray("contents");
            if (contentsArray != null) {
                for (int i = 0; i < contentsArray.length(); i++) {
                    // Each element is stored at the same position it held in the JSON array, so
                    // contents index i matches array element i.
                    contents.add(contentsArray.optString(i));
                }
            }
            xuanXunType = json.optInt("xuanXunType");
        }

        /**
         * The text of the index-th choice, empty when there is none.
         */
        public String getContent(int index) {
            // Out-of-range indexes, negatives included, give "" instead of throwing. For contents
            // of size 3, getContent(3) and getContent(-1) both return an empty string.
            if (index < 0 || index >= contents.size()) {
                return "";
            }
            return contents.get(index);
        }

        public int getXuanXunType() {
            return xuanXunType;
        }
    }
}
