/*
 * Models the earn-gold detail response: invited teachers, reward tasks, countdown values in both
 * text and integer form, progress counts and optional share content. parse reads the payload once.
 * It builds JoinTeacherItem and RewardTask objects from their arrays and a ShareContent through
 * toShareContent. The nested RewardTask is also used by CoinGiveResult, so changing its keys
 * affects both responses.
 */
package com.cyvorio.teacher.base.bean;

import com.cyvorio.base.service.share.ShareContent;
import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EarnGoldDetailData extends BaseResult {

    private static final long serialVersionUID = 1L;

    /**
     * The list fields start empty and parse only appends to them, so they are never null, but a
     * second parse adds duplicates.
     */
    public List<JoinTeacherItem> teachers = new ArrayList<JoinTeacherItem>();
    public String ruleUrl;
    public int page;
    public boolean tipHidden;
    public String minutesText;
    public String hoursText;
    public String daysText;
    public String subTitle;
    public String totalGold;
    public String earnedCoin;
    public String progressText;
    public String finishedCount;
    public String totalCount;
    public List<RewardTask> tasks = new ArrayList<RewardTask>();
    /**
     * The int countdown parts sit beside the *Text strings; parse reads each from its own key and
     * does not derive one from the other.
     */
    public int minutes;
    public int hours;
    public int days;
    public ShareContent shareContent;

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
        // Non-object elements of "teachers" are skipped, so the list can be shorter than the
        // array.
        JSONArray teachersArray = data.optJSONArray("teachers");
        if (teachersArray != null) {
            for (int i = 0; i < teachersArray.length(); i++) {
                JSONObject item = teachersArray.optJSONObject(i);
                if (item != null) {
                    JoinTeacherItem child = new JoinTeacherItem();
                    child.parse(item);
                    teachers.add(child);
                }
            }
        }
        ruleUrl = data.optString("ruleUrl");
        // page is 0 when the key is missing or not numeric.
        page = data.optInt("page");
        tipHidden = data.optBoolean("tipHidden");
        minutesText = data.optString("minutesText");
        hoursText = data.optString("hoursText");
        daysText = data.optString("daysText");
        subTitle = data.optString("subTitle");
        totalGold = data.optString("totalGold");
        earnedCoin = data.optString("earnedCoin");
        progressText = data.optString("progressText");
        finishedCount = data.optString("finishedCount");
        totalCount = data.optString("totalCount");
        JSONArray tasksArray = data.optJSONArray("tasks");
        if (tasksArray != null) {
            for (int i = 0; i < tasksArray.length(); i++) {
                JSONObject item = tasksArray.optJSONObject(i);
                if (item != null) {
                    RewardTask child = new RewardTask();
                    child.parse(item);
                    tasks.add(child);
                }
            }
        }
        minutes = data.optInt("minutes");
        hours = data.optInt("hours");
        days = data.optInt("days");
        // shareContent stays null unless a "shareContent" object is present.
        JSONObject shareContentObject = data.optJSONObject("shareContent");
        if (shareContentObject != null) {
            shareContent = toShareContent(shareContentObject);
        }
    }

    /**
     * One reward task. It keeps both desc/description and icon/iconUrl, each filled from its own
     * key, so callers pick whichever the payload carries; an absent one reads "".
     */
    public static class RewardTask implements Serializable {

        private static final long serialVersionUID = 1L;

        public String iconUrl;
        public String name;
        public String coins;
        public String finishedCount;
        public String totalCount;
        public String desc;
        public String description;
        public String icon;

        /**
         * json must be non-null, since it is dereferenced without a check.
         */
        public void parse(JSONObject json) {
            iconUrl = json.optString("iconUrl");
            name = json.optString("name");
            coins = json.optString("coins");
            finishedCount = json.optString("finishedCount");
            totalCount = json.optString("totalCount");
            desc = json.optString("desc");
            description = json.optString("description");
            icon = json.optString("icon");
        }
    }

    /**
     * One invited-teacher row; reached is false when the key is missing.
     */
    public static class JoinTeacherItem implements Serializable {

        private static final long serialVersionUID = 1L;

        public String avatarUrl;
        public String teacherName;
        public String gold;
        public boolean reached;

        public void parse(JSONObject json) {
            avatarUrl = json.optString("avatarUrl");
            teacherName = json.optString("teacherName");
            gold = json.optString("gold");
            reached = json.optBoolean("reached");
        }
    }

    /**
     * Copies seven string keys into a new ShareContent. A missing key yields "", so none of these
     * seven fields is null after the copy.
     */
    static ShareContent toShareContent(JSONObject json) {
        ShareContent content = new ShareContent();
        content.title = json.optString("title");
        content.text = json.optString("text");
        content.imageUrl = json.optString("imageUrl");
        content.url = json.optString("url");
        content.titleUrl = json.optString("titleUrl");
        content.site = json.optString("site");
        content.siteUrl = json.optString("siteUrl");
        return content;
    }
}
