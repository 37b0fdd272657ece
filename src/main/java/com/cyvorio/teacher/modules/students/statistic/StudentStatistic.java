/*
 * Parses the student statistics response: the "data" object's student and class ids, plus two
 * optional arrays, homeworkList and sectionList, each read into HomeworkItem objects. Rates arrive
 * as fraction strings and become rounded percentages, dates are converted from seconds to
 * milliseconds, and each list ends up in the reverse of its JSON order.
 */
package com.cyvorio.teacher.modules.students.statistic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.network.BaseResult;

public class StudentStatistic extends BaseResult {

    public String studentId;
    public String classId;

    public ArrayList<HomeworkItem> homeworkList;
    public ArrayList<HomeworkItem> sectionList;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        JSONObject dataJson = json.optJSONObject("data");
        studentId = dataJson.optString("studentID");
        classId = dataJson.optString("classID");

        // A list field stays null when its key is absent.
        if (dataJson.has("homeworkList")) {
            JSONArray hmkResultsJson = dataJson.optJSONArray("homeworkList");
            homeworkList = new ArrayList<StudentStatistic.HomeworkItem>();
            for (int k = 0; k < hmkResultsJson.length(); k++) {
                HomeworkItem hmkItem = new HomeworkItem();
                JSONObject temp = hmkResultsJson.optJSONObject(k);
                hmkItem.homeworkId = temp.optString("homeworkID");
                hmkItem.sectionName = temp.optString("sectionName");
                if (temp.has("rightRate")) {
                    // Float.parseFloat throws NumberFormatException on a non-numeric string. A
                    // value of 0.756 becomes 76, while zero and negative values are kept as they
                    // are, so the -1 and -2 status codes reach the popup.
                    hmkItem.rightRate = Float.parseFloat(temp.optString("rightRate"));
                    if (hmkItem.rightRate > 0) {
                        hmkItem.rightRate = Math.round(hmkItem.rightRate * 100);
                    }
                }
                if (temp.has("classRightRate")) {
                    hmkItem.classRightRate = Float.parseFloat(temp.optString("classRightRate"));
                    if (hmkItem.classRightRate > 0) {
                        hmkItem.classRightRate = Math.round(hmkItem.classRightRate * 100);
                    }
                }
                if (temp.has("date")) {
                    // Converts seconds to milliseconds; addTime is read afterwards, so it replaces
                    // date when both are present.
                    hmkItem.date = Long.parseLong(temp.optString("date")) * 1000;
                }
                if (temp.has("addTime")) {
                    hmkItem.date = Long.parseLong(temp.optString("addTime")) * 1000;
                }
                // Inserting at index 0 reverses the order: JSON items A, B, C end up as C, B, A.
                homeworkList.add(0, hmkItem);
            }
        }

        // Parsed like homeworkList, except that addTime is not read.
        if (dataJson.has("sectionList")) {
            JSONArray hmkResultsJson = dataJson.optJSONArray("sectionList");
            sectionList = new ArrayList<StudentStatistic.HomeworkItem>();
            for (int k = 0; k < hmkResultsJson.length(); k++) {
                HomeworkItem hmkItem = new HomeworkItem();
                JSONObject temp = hmkResultsJson.optJSONObject(k);
                hmkItem.homeworkId = temp.optString("homeworkID");
                hmkItem.sectionName = temp.optString("sectionName");
                if (temp.has("rightRate")) {
                    hmkItem.rightRate = Float.parseFloat(temp.optString("rightRate"));
                    if (hmkItem.rightRate > 0) {
                        hmkItem.rightRate = Math.round(hmkItem.rightRate * 100);
                    }
                }
                if (temp.has("classRightRate")) {
                    hmkItem.classRightRate = Float.parseFloat(temp.optString("classRightRate"));
                    if (hmkItem.classRightRate > 0) {
                        hmkItem.classRightRate = Math.round(hmkItem.classRightRate * 100);
                    }
                }
                if (temp.has("date")) {
                    hmkItem.date = Long.parseLong(temp.optString("date")) * 1000;
                }
                sectionList.add(0, hmkItem);
            }
        }
    }

    /**
     * A non-static inner class, so each instance needs an enclosing StudentStatistic, which parse
     * supplies. The rate fields hold percentages from 0 to 100 or the raw non-positive value, a
     * missing field stays 0, and date is in milliseconds.
     */
    public class HomeworkItem {
        public String homeworkId;
        public String sectionName;
        public float rightRate;
        public float classRightRate;
        public long date;
    }
}
