/*
 * Parses the payload's "teachers" array into Teacher entries, each copying teacherId, avatar and
 * name strings. Elements that are not objects are skipped, so the list may be shorter than the
 * array, and a missing array leaves it empty.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherList extends BaseResult {

    private static final long serialVersionUID = 1L;

    /**
     * Never null: it starts empty and parse only appends, so reusing one instance mixes lists from
     * several responses.
     */
    public List<Teacher> teachers = new ArrayList<Teacher>();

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
        JSONArray teachersArray = data.optJSONArray("teachers");
        if (teachersArray != null) {
            for (int i = 0; i < teachersArray.length(); i++) {
                JSONObject item = teachersArray.optJSONObject(i);
                if (item != null) {
                    Teacher child = new Teacher();
                    child.parse(item);
                    teachers.add(child);
                }
            }
        }
    }

    public static class Teacher implements Serializable {

        private static final long serialVersionUID = 1L;

        public String teacherId;
        public String avatar;
        public String name;

        /**
         * Absent keys yield empty strings, and the json argument must not be null.
         */
        public void parse(JSONObject json) {
            teacherId = json.optString("teacherId");
            avatar = json.optString("avatar");
            name = json.optString("name");
        }
    }
}
