/*
 * Parses a teacher profile response into flat fields and a set of ProfileItem entries. The outer
 * parse reads level, auth state, avatar, teacher type and experience values straight from the
 * payload. It builds each of five named entries only when its key holds an object, and collects
 * the rest from "otherItems". ProfileItem.parse fills every entry from its own object.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileData extends BaseResult {

    private static final long serialVersionUID = 1L;

    public String level;
    public int authState;
    public String authTitle;
    public String avatarUrl;
    public String teacherType;
    public ProfileItem activityItem;
    public ProfileItem invitationItem;
    public ProfileItem rewardItem;
    public ProfileItem searchQuestionItem;
    public ProfileItem recommendTeacherItem;
    public List<ProfileItem> otherItems = new ArrayList<ProfileItem>();
    public String totalExp;
    public String levelExp;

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
        level = data.optString("level");
        // authState is 0 both when the key is missing and when the server sends 0, so the two
        // cases cannot be told apart here.
        authState = data.optInt("authState");
        authTitle = data.optString("authTitle");
        avatarUrl = data.optString("avatarUrl");
        teacherType = data.optString("teacherType");
        JSONObject activityItemObject = data.optJSONObject("activityItem");
        // Each named entry is left null when absent, so code reading rewardItem.url, for example,
        // must check rewardItem first.
        if (activityItemObject != null) {
            activityItem = new ProfileItem();
            activityItem.parse(activityItemObject);
        }
        JSONObject invitationItemObject = data.optJSONObject("invitationItem");
        if (invitationItemObject != null) {
            invitationItem = new ProfileItem();
            invitationItem.parse(invitationItemObject);
        }
        JSONObject rewardItemObject = data.optJSONObject("rewardItem");
        if (rewardItemObject != null) {
            rewardItem = new ProfileItem();
            rewardItem.parse(rewardItemObject);
        }
        JSONObject searchQuestionItemObject = data.optJSONObject("searchQuestionItem");
        if (searchQuestionItemObject != null) {
            searchQuestionItem = new ProfileItem();
            searchQuestionItem.parse(searchQuestionItemObject);
        }
        JSONObject recommendTeacherItemObject = data.optJSONObject("recommendTeacherItem");
        if (recommendTeacherItemObject != null) {
            recommendTeacherItem = new ProfileItem();
            recommendTeacherItem.parse(recommendTeacherItemObject);
        }
        JSONArray otherItemsArray = data.optJSONArray("otherItems");
        if (otherItemsArray != null) {
            for (int i = 0; i < otherItemsArray.length(); i++) {
                JSONObject item = otherItemsArray.optJSONObject(i);
                // Non-object entries are skipped, and otherItems starts empty and only grows, so a
                // second parse appends the same entries again.
                if (item != null) {
                    ProfileItem child = new ProfileItem();
                    child.parse(item);
                    otherItems.add(child);
                }
            }
        }
        // totalExp and levelExp stay strings, so any arithmetic on them needs the caller to
        // convert them and to handle "" for a missing key.
        totalExp = data.optString("totalExp");
        levelExp = data.optString("levelExp");
    }

    public static class ProfileItem implements Serializable {

        private static final long serialVersionUID = 1L;

        public String url;
        public String title;
        public String desc;
        public int type;
        public String teacherName;
        public String inviteCode;

        /**
         * One ProfileItem shape serves every entry, and keys an entry lacks come back as "" for
         * strings and 0 for type.
         */
        public void parse(JSONObject json) {
            url = json.optString("url");
            title = json.optString("title");
            desc = json.optString("desc");
            type = json.optInt("type");
            teacherName = json.optString("teacherName");
            inviteCode = json.optString("inviteCode");
        }
    }
}
