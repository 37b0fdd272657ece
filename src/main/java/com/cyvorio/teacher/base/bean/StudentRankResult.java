/*
 * Parses a student ranking response in one of two layouts chosen by the constructor flag: a bare
 * "data" array of students, or a "data" object holding a title and a "ranks" array. Both paths
 * build StudentRankItem objects in array order and give each a 1-based rank string from its
 * position. items stays null when the array is missing or empty, so callers must check it before
 * use.
 */
package com.cyvorio.teacher.base.bean;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.BaseResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentRankResult extends BaseResult {

    /**
     * Set at construction; it selects which of the two response layouts parse expects.
     */
    private boolean studentMode;

    public StudentRankResult(boolean studentMode) {
        this.studentMode = studentMode;
    }

    public List<StudentRankItem> items;
    public String title;

    @Override
    public void parse(JSONObject object) {
        super.parse(object);

        // Nothing is parsed unless the base result reports it is available and the response has a
        // "data" key.
        if (isAvailable() && object.has("data")) {
            if (studentMode) {
                JSONArray array = object.optJSONArray("data");
                if (array != null && array.length() > 0) {
                    items = new ArrayList<StudentRankItem>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        // A null entry is skipped, but i still advances, so ranks follow array
                        // positions rather than the number of items: if entry 1 is null, entries 0
                        // and 2 get ranks "1" and "3".
                        if (json == null) continue;

                        StudentRankItem item = new StudentRankItem();
                        item.studentId = json.optString("studentID");
                        item.userName = json.optString("userName");
                        item.headPhoto = json.optString("headPhoto");
                        item.userId = json.optString("userID");
                        item.hasMaster = json.optString("hasMaster");
                        item.isReading = json.optString("isReading");
                        item.yesterdayLearn = json.optString("yesterdayLearn");
                        // gainedDiamond is true only for the integer 1; a missing key gives 0 and
                        // so false.
                        item.gainedDiamond = json.optInt("gainDiamond")==1;

                        item.rank = "" + (i + 1);
                        items.add(item);
                    }
                }
            } else {
                // In this layout "data" is an object; title is read even when "ranks" is missing
                // or empty.
                JSONObject json = object.optJSONObject("data");
                if (json != null) {
                    title = json.optString("title");
                    JSONArray array = json.optJSONArray("ranks");
                    if (array != null && array.length() > 0) {
                        items = new ArrayList<StudentRankItem>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject student = array.optJSONObject(i);
                            if (student == null) continue;

                            StudentRankItem item = new StudentRankItem();
                            item.studentId = student.optString("studentID");
                            item.userName = student.optString("userName");
                            item.headPhoto = student.optString("headPhoto");
                            item.score = student.optString("score");
                            item.praisedCount = student.optString("praisedCount");
                            // praisedStat works like gainDiamond: only 1 counts as praised.
                            item.praised = student.optInt("praisedStat")==1;

                            item.hurdleRightQuestionNum = student.optString("hurdleRightQuestionNum");
                            item.hurdleSuccNum = student.optString("hurdleSuccNum");
                            item.pkTotalNum = student.optString("pkTotalNum");
                            item.pkSuccNum = student.optString("pkSuccNum");

                            item.rank = "" + (i + 1);
                            item.level = student.optString("level");
                            item.totalQuestionNum = student.optString("totalQuestionNum");
                            // The key is spelled with a capital K, "pKHurdleNum", unlike the other
                            // keys and the field name.
                            item.pkHurdleNum = student.optString("pKHurdleNum");

                            items.add(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * One flat holder serves both layouts. Each path fills only its own subset of fields and
     * leaves the rest null or false, and unusedFlag is not set by parse at all.
     */
    public static class StudentRankItem {
        public String studentId;
        public String rank;
        public String userId;
        public String userName;
        public String hasMaster;
        public String headPhoto;
        public String score;
        public boolean praised;
        public String praisedCount;
        public String hurdleRightQuestionNum;
        public String hurdleSuccNum;
        public String totalQuestionNum;
        public String pkTotalNum;
        public String pkSuccNum;
        public String pkHurdleNum;
        public String isReading;
        public String yesterdayLearn;
        public String level;
        public boolean unusedFlag;
        public boolean gainedDiamond;
    }
}
