package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import org.json.JSONObject;

/**
 * A question group: the teacher's own, a favourite or photo group, or one shared by others.
 * groupType 1 is the favourite group, 2 the photo group; userType 1 marks the teacher's own.
 */
public class QuestionGroup extends BaseResult {

    private static final long serialVersionUID = 1L;

    public String groupName;
    public String groupId;
    public int type;
    public int groupType;
    public String questionCount;
    public String title;
    public String firstDesc;
    public String secondDesc;
    public int referenceCount;
    public String name;
    public String teacherName;
    public String schoolName;
    public String hotCount;
    public String label;
    public String subLabel;
    public int publishTime;
    public String id;
    public boolean isEmptyItem;
    public long createTime;
    public int itemType;
    public int userType = -1;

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
        groupName = data.optString("groupName");
        groupId = data.optString("groupId");
        type = data.optInt("type");
        groupType = data.optInt("groupType");
        questionCount = data.optString("questionCount");
        title = data.optString("title");
        firstDesc = data.optString("firstDesc");
        secondDesc = data.optString("secondDesc");
        referenceCount = data.optInt("referenceCount");
        name = data.optString("name");
        teacherName = data.optString("teacherName");
        schoolName = data.optString("schoolName");
        hotCount = data.optString("hotCount");
        label = data.optString("label");
        subLabel = data.optString("subLabel");
        publishTime = data.optInt("publishTime");
        id = data.optString("id");
        isEmptyItem = data.optBoolean("isEmptyItem");
        createTime = data.optLong("createTime");
        itemType = data.optInt("itemType");
        userType = data.optInt("userType", -1);
    }

    /**
     * The favourite and the photo group are kept by the app, not made by the teacher.
     */
    public boolean isSpecial() {
        return groupType == 1 || groupType == 2;
    }

    public boolean isMyGroup() {
        return userType == 1;
    }

    public boolean isEditable() {
        return isMyGroup();
    }
}
