/*
 * Parses a publish response into three parts: an items array of PublishItem objects, gold and
 * score strings, and a homeworkList array of HomeworkItem objects built with fromJson. PublishItem
 * is a flat holder whose parse copies ten string keys. It has no null check, so it must only be
 * given non-null objects, which the loop here ensures.
 */
package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkPublishResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public List<PublishItem> items = new ArrayList<PublishItem>();
    /**
     * gold and score are stored as strings and are empty when their keys are missing, so they need
     * conversion before any arithmetic.
     */
    public String gold;
    public String score;
    public List<HomeworkItem> homeworkList = new ArrayList<HomeworkItem>();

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
        // A missing or non-array "items" value leaves items empty.
        JSONArray itemsArray = data.optJSONArray("items");
        if (itemsArray != null) {
            for (int i = 0; i < itemsArray.length(); i++) {
                // Non-object elements come back as null and are skipped.
                JSONObject item = itemsArray.optJSONObject(i);
                if (item != null) {
                    PublishItem child = new PublishItem();
                    // Each child is fully parsed before it is added to the list.
                    child.parse(item);
                    items.add(child);
                }
            }
        }
        gold = data.optString("gold");
        score = data.optString("score");
        // homeworkList is filled independently of items, with the same skip rule for non-object
        // elements.
        JSONArray homeworkListArray = data.optJSONArray("homeworkList");
        if (homeworkListArray != null) {
            for (int i = 0; i < homeworkListArray.length(); i++) {
                JSONObject item = homeworkListArray.optJSONObject(i);
                if (item != null) {
                    homeworkList.add(new HomeworkItem().fromJson(item));
                }
            }
        }
    }

    public static class PublishItem implements Serializable {

        private static final long serialVersionUID = 1L;

        public String homeworkId;
        public String groupId;
        public String content;
        public String teacherName;
        public String type;
        public String classId;
        public String startTime;
        public String endTime;
        /**
         * currentTime, startTime and endTime are raw strings, and nothing here parses them into
         * times.
         */
        public String currentTime;
        public String homeworkTitle;

        /**
         * A null json throws NullPointerException on the first optString call, and any missing key
         * becomes an empty string, including type.
         */
        public void parse(JSONObject json) {
            homeworkId = json.optString("homeworkId");
            groupId = json.optString("groupId");
            content = json.optString("content");
            teacherName = json.optString("teacherName");
            type = json.optString("type");
            classId = json.optString("classId");
            startTime = json.optString("startTime");
            endTime = json.optString("endTime");
            currentTime = json.optString("currentTime");
            homeworkTitle = json.optString("homeworkTitle");
        }
    }
}
