/*
 * Holds an answer record parsed from a server object and offers two checks on it. fromJson copies
 * each key into the field of the same name, mostly as strings. It builds its two lists through
 * QuestionItem.addUserAccounts and Attachment.parse. isValidState and isNotCancelled look only at
 * itemId and status.
 */
package com.cyvorio.teacher.base.database.bean;

import android.text.TextUtils;

import com.cyvorio.teacher.base.bean.HomeworkAnswers;
import com.cyvorio.teacher.base.bean.UserAccount;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An answer as the correction pages download and keep it: itemId is the answer id,
 * createTime the question id and remark the homework id.
 */
public class HomeworkInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String itemId;
    public String createTime;
    public String remark;
    public String startTime;
    public String endTime;
    public boolean read;
    public int position;
    public String classId;
    public String status;
    public String creatorName;
    public String updateTime;
    public String className;
    public HomeworkAnswers owner;
    public int sortOrder;
    public int count;
    public String title;
    public String subjectName;
    public String comment;
    public String coverUrl;
    public String content;
    public String h;
    public List<UserAccount> w = new ArrayList<UserAccount>();
    public List<Attachment> n = new ArrayList<Attachment>();
    public String i;
    public String g;
    public String f;
    public String p;
    public String c;
    public String o;
    public String a;

    /**
     * A null object leaves the fields unchanged. The two lists are appended to, so a reused
     * instance keeps earlier entries. createTime, startTime, endTime and updateTime stay strings
     * as sent.
     */
    public HomeworkInfo fromJson(JSONObject json) {
        if (json == null) {
            return this;
        }
        itemId = json.optString("itemId");
        createTime = json.optString("createTime");
        remark = json.optString("remark");
        startTime = json.optString("startTime");
        endTime = json.optString("endTime");
        read = json.optBoolean("read");
        // position, sortOrder and count read 0 when their keys are missing or not numbers.
        position = json.optInt("position");
        classId = json.optString("classId");
        status = json.optString("status");
        creatorName = json.optString("creatorName");
        updateTime = json.optString("updateTime");
        className = json.optString("className");
        sortOrder = json.optInt("sortOrder");
        count = json.optInt("count");
        title = json.optString("title");
        subjectName = json.optString("subjectName");
        comment = json.optString("comment");
        coverUrl = json.optString("coverUrl");
        content = json.optString("content");
        h = json.optString("h");
        QuestionItem.addUserAccounts(w, json.optJSONArray("w"));
        JSONArray nArray = json.optJSONArray("n");
        if (nArray != null) {
            for (int i = 0; i < nArray.length(); i++) {
                JSONObject item = nArray.optJSONObject(i);
                if (item != null) {
                    Attachment child = new Attachment();
                    child.parse(item);
                    n.add(child);
                }
            }
        }
        i = json.optString("i");
        g = json.optString("g");
        f = json.optString("f");
        p = json.optString("p");
        c = json.optString("c");
        o = json.optString("o");
        a = json.optString("a");
        return this;
    }

    /**
     * Whether the student submitted an answer: it has an id. isNotCancelled: whether it was corrected.
     */
    public boolean isValidState() {
        // True for any non-empty itemId; null and an empty string both give false, and the value
        // is not checked further.
        return !TextUtils.isEmpty(itemId);
    }

    public boolean isNotCancelled() {
        // True only for a non-empty status other than the exact, case-sensitive text cancelled. A
        // missing status parses to an empty string and so gives false.
        return !TextUtils.isEmpty(status) && !STATE_CANCELLED.equals(status);
    }

    public static final String STATE_CANCELLED = "cancelled";

    public static class Attachment implements Serializable {

        private static final long serialVersionUID = 1L;

        public String type;
        public String name;

        /**
         * Expects a non-null object, since fromJson passes only entries that are objects; missing
         * keys leave empty strings.
         */
        public void parse(JSONObject json) {
            type = json.optString("type");
            name = json.optString("name");
        }
    }
}
