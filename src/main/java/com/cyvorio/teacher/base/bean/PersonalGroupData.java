/*
 * Parses a teacher's personal group overview. The payload's default, favourite and photo groups
 * each become a QuestionGroup, and the "groups" array becomes a list of them. Two collected counts
 * and a GroupInfo holding a question id are read alongside. Every QuestionGroup runs its own full
 * parse, which again looks for a nested "data" object inside the item.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalGroupData extends BaseResult {

    private static final long serialVersionUID = 1L;

    public QuestionGroup defaultGroup;
    public List<QuestionGroup> groups = new ArrayList<QuestionGroup>();
    public QuestionGroup favouriteGroup;
    public QuestionGroup photoGroup;
    public String collectGroupCount;
    public String collectHomeworkCount;
    public GroupInfo groupInfo;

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
        JSONObject defaultGroupObject = data.optJSONObject("defaultGroup");
        // Each single group stays null when its key is missing, so the default, favourite and
        // photo slots are set independently of one another.
        if (defaultGroupObject != null) {
            defaultGroup = new QuestionGroup();
            defaultGroup.parse(defaultGroupObject);
        }
        JSONArray groupsArray = data.optJSONArray("groups");
        if (groupsArray != null) {
            for (int i = 0; i < groupsArray.length(); i++) {
                JSONObject item = groupsArray.optJSONObject(i);
                if (item != null) {
                    QuestionGroup child = new QuestionGroup();
                    // child.parse is QuestionGroup's own parse, so it calls super.parse on the
                    // item and falls back to -1 for a missing userType.
                    child.parse(item);
                    groups.add(child);
                }
            }
        }
        JSONObject favouriteGroupObject = data.optJSONObject("favouriteGroup");
        if (favouriteGroupObject != null) {
            favouriteGroup = new QuestionGroup();
            favouriteGroup.parse(favouriteGroupObject);
        }
        JSONObject photoGroupObject = data.optJSONObject("photoGroup");
        if (photoGroupObject != null) {
            photoGroup = new QuestionGroup();
            photoGroup.parse(photoGroupObject);
        }
        // Both counts stay strings, and a missing key gives "" rather than "0".
        collectGroupCount = data.optString("collectGroupCount");
        collectHomeworkCount = data.optString("collectHomeworkCount");
        JSONObject groupInfoObject = data.optJSONObject("groupInfo");
        if (groupInfoObject != null) {
            groupInfo = new GroupInfo();
            groupInfo.parse(groupInfoObject);
        }
    }

    public static class GroupInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public String questionId;

        public void parse(JSONObject json) {
            // questionId becomes "" rather than null when the key is missing.
            questionId = json.optString("questionId");
        }
    }
}
