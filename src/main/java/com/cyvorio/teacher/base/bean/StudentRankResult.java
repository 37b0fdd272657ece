package com.cyvorio.teacher.base.bean;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.BaseResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a class ranking reply in one of two shapes, chosen by studentMode when the object is
 * built.
 */
public class StudentRankResult extends BaseResult {

    private boolean studentMode;

    /**
     * With true, "data" must be a plain array of students. With false, "data" must be an object
     * holding "title" and a "ranks" array.
     */
    public StudentRankResult(boolean studentMode) {
        this.studentMode = studentMode;
    }

    /**
     * Stays null when the reply fails, has no "data", or has an empty array, so check it before
     * use.
     */
    public List<StudentRankItem> items;
    public String title;

    @Override
    public void parse(JSONObject object) {
        super.parse(object);

        if (isAvailable() && object.has("data")) {
            if (studentMode) {
                JSONArray array = object.optJSONArray("data");
                if (array != null && array.length() > 0) {
                    items = new ArrayList<StudentRankItem>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        // A null entry is skipped but i still advances, so rank follows the server
                        // position. A null at index 1 makes the next kept student rank "3".
                        if (json == null) continue;

                        StudentRankItem item = new StudentRankItem();
                        item.studentId = json.optString("studentID");
                        item.userName = json.optString("userName");
                        item.headPhoto = json.optString("headPhoto");
                        item.userId = json.optString("userID");
                        item.hasMaster = json.optString("hasMaster");
                        item.isReading = json.optString("isReading");
                        item.yesterdayLearn = json.optString("yesterdayLearn");
                        // Only exactly 1 counts as gained. A missing key reads as 0, which gives
                        // false.
                        item.gainedDiamond = json.optInt("gainDiamond")==1;

                        // The rank is the 1-based array position as text, so the server order
                        // decides the ranking.
                        item.rank = "" + (i + 1);
                        items.add(item);
                    }
                }
            } else {
                JSONObject json = object.optJSONObject("data");
                if (json != null) {
                    title = json.optString("title");
                    JSONArray array = json.optJSONArray("ranks");
                    if (array != null && array.length() > 0) {
                        items = new ArrayList<StudentRankItem>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject students = array.optJSONObject(i);
                            if (students == null) continue;

                            StudentRankItem item = new StudentRankItem();
                            item.studentId = students.optString("studentID");
                            item.userName = students.optString("userName");
                            item.headPhoto = students.optString("headPhoto");
                            item.score = students.optString("score");
                            item.praisedCount = students.optString("praisedCount");
                            // Same rule as gainDiamond: only 1 means praised.
                            item.praised = students.optInt("praisedStat")==1;

                            item.hurdleRightQuestionNum = students.optString("hurdleRightQuestionNum");
                            item.hurdleSuccNum = students.optString("hurdleSuccNum");
                            item.pkTotalNum = students.optString("pkTotalNum");
                            item.pkSuccNum = students.optString("pkSuccNum");

                            item.rank = "" + (i + 1);
                            item.level = students.optString("level");
                            item.totalQuestionNum = students.optString("totalQuestionNum");
                            // The key is spelled "pKHurdleNum", with a capital K, unlike the field
                            // name.
                            item.pkHurdleNum = students.optString("pKHurdleNum");

                            items.add(item);
                        }
                    }
                }
            }
        }
    }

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
