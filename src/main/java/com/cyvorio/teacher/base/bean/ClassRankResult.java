/*
 * Parses a class ranking reply: the "students" array, under "data" or at the root, becomes
 * RankStudent rows in the server's order, each filled by its own parse. Each row carries a
 * student's identity, school, rank, right and submit rates and coin state.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassRankResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public List<RankStudent> students = new ArrayList<RankStudent>();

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
        // A missing array leaves students empty; entries that are not objects are skipped.
        if (studentsArray != null) {
            for (int i = 0; i < studentsArray.length(); i++) {
                JSONObject item = studentsArray.optJSONObject(i);
                if (item != null) {
                    RankStudent child = new RankStudent();
                    child.parse(item);
                    students.add(child);
                }
            }
        }
    }

    public static class RankStudent implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Both flags are read from the row's JSON like the other fields; a missing key gives
         * false.
         */
        public boolean isEmptyItem;
        public boolean isFooterItem;
        public String studentId;
        public String name;
        public String headPhoto;
        public String userName;
        public String mobile;
        public String schoolName;
        /**
         * Kept as the string the server sends; a missing key gives "".
         */
        public String rank;
        public double rightRate;
        public double submitRate;
        public boolean coinSent;
        public int coinCount;

        /**
         * Needs a non-null object; every field is overwritten on each call.
         */
        public void parse(JSONObject json) {
            isEmptyItem = json.optBoolean("isEmptyItem");
            isFooterItem = json.optBoolean("isFooterItem");
            studentId = json.optString("studentId");
            name = json.optString("name");
            headPhoto = json.optString("headPhoto");
            userName = json.optString("userName");
            mobile = json.optString("mobile");
            schoolName = json.optString("schoolName");
            rank = json.optString("rank");
            // Both rates are 0 when the key is missing or not a number; their scale is whatever
            // the server sends.
            rightRate = json.optDouble("rightRate", 0);
            submitRate = json.optDouble("submitRate", 0);
            coinSent = json.optBoolean("coinSent");
            // A missing count reads as 0.
            coinCount = json.optInt("coinCount");
        }
    }
}
