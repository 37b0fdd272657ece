/*
 * Turns a JSON response into a list of ReviseStudentItem rows. parse finds the payload object,
 * walks its studentList array, and lets each element's own parse copy seven keys into a fresh
 * item. Elements that are not JSON objects are skipped, so the list can be shorter than the array.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviseStudentList extends BaseResult {

    private static final long serialVersionUID = 1L;

    /**
     * Created empty and only ever appended to, so calling parse twice on one instance adds the
     * second response's rows after the first.
     */
    public List<ReviseStudentItem> studentList = new ArrayList<ReviseStudentItem>();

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
        JSONArray studentListArray = data.optJSONArray("studentList");
        if (studentListArray != null) {
            for (int i = 0; i < studentListArray.length(); i++) {
                JSONObject item = studentListArray.optJSONObject(i);
                // optJSONObject gives null for a non-object element, such as a number or a string.
                // That element is dropped rather than failing the whole parse.
                if (item != null) {
                    ReviseStudentItem child = new ReviseStudentItem();
                    child.parse(item);
                    studentList.add(child);
                }
            }
        }
    }

    public static class ReviseStudentItem implements Serializable {

        private static final long serialVersionUID = 1L;

        public boolean isReminded;
        public String studentId;
        public String userId;
        public String needReviseNums;
        public String errorCount;
        public String studentName;
        public String headPhotoUrl;

        public void parse(JSONObject json) {
            isReminded = json.optBoolean("isReminded");
            studentId = json.optString("studentId");
            userId = json.optString("userId");
            // Counts stay strings, so a missing key yields an empty string rather than 0; the json
            // argument must not be null.
            needReviseNums = json.optString("needReviseNums");
            errorCount = json.optString("errorCount");
            studentName = json.optString("studentName");
            headPhotoUrl = json.optString("headPhotoUrl");
        }
    }
}
