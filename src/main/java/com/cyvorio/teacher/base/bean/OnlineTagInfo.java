/*
 * Holds one tag. parse fills only its ID, its text, its count and the "list" entries as plain
 * strings. Other fields, such as mStudent and mTagType, are set directly by callers like the
 * composition detail parser.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineTagInfo extends BaseResult implements Serializable {

    private static final long serialVersionUID = -6528145764811033743L;

    public static final int FLAG_POSITIVE_TAG = 0; // 表扬标签
    public static final int FLAG_NEGATIVE_TAG = 1; // 提醒标签

    /**
     * 标签ID
     */
    public String mTagId;

    /**
     * 标签标记的同学列表
     */
    public List<String> mTaggedStudents;

    /**
     * 标签内容
     */
    public String mContent;

    /**
     * 已经标记的人数
     */
    public int mTaggedNum;

    /**
     * 同学名单
     */
    public List<OnlineStudentListInfo.OnlineStudentInfo> mStudent;

    /**
     * 题目ID
     */
    public String mQuestionId;

    /**
     * 作答ID
     */
    public String mAnswerId;

    /**
     * Not read from JSON; it starts false.
     */
    public boolean isSelected;

    /**
     * 作业ID
     */
    public String mHomeworkId;

    /**
     * 标签类型: 0，表现的标签 1，提醒的标签
     */
    public int mTagType;

    /**
     * Leaves every field unset, for callers that fill the fields directly.
     */
    public OnlineTagInfo() {
    }

    /**
     * Parses immediately, so the object is populated as soon as it is built.
     */
    public OnlineTagInfo(JSONObject jsonObject) {
        parse(jsonObject);
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        mTagId = jsonObject.optString("tagID");
        mContent = jsonObject.optString("tagText");
        mTaggedNum = jsonObject.optInt("count");

        // mTaggedStudents stays null when "list" is absent. Each element is taken as a string, so
        // a number 5 becomes "5".
        JSONArray array = jsonObject.optJSONArray("list");
        if (array != null) {
            mTaggedStudents = new ArrayList<String>(array.length());
            for (int i = 0; i < array.length(); i++) {
                mTaggedStudents.add(array.optString(i));
            }
        }
    }
}
