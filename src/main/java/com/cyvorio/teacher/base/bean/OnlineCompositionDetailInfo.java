/*
 * Reads praise and reminder tag lists from a response. Each tag entry carries its text, its count
 * and the students marked with it. Both lists go through one helper, which stamps every entry with
 * the tag type of the list it came from, so the two kinds stay distinguishable once built.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineCompositionDetailInfo extends BaseResult {

    public List<OnlineTagInfo> mPositiveList;

    public List<OnlineTagInfo> mNegativeList;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Both lists stay null unless isAvailable() holds; once it does, an absent array yields an
        // empty list instead of null.
        if (isAvailable()) {
            JSONArray positive = jsonObject.optJSONArray("positiveList");
            mPositiveList = parseTagDetailList(positive, OnlineTagInfo.FLAG_POSITIVE_TAG);

            JSONArray negative = jsonObject.optJSONArray("negativeList");
            mNegativeList = parseTagDetailList(negative, OnlineTagInfo.FLAG_NEGATIVE_TAG);
        }
    }

    /**
     * Builds one OnlineTagInfo per array element and returns an empty list for a null array.
     * Student entries that are not JSON objects are skipped.
     */
    private List<OnlineTagInfo> parseTagDetailList(JSONArray jsonArray, int tagType) {
        List<OnlineTagInfo> tagDetailInfoList = new ArrayList<OnlineTagInfo>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = jsonArray.optJSONObject(i);
                String tagId = object.optString("tagID");
                String tagText = object.optString("tagText");
                // A missing count defaults to 0.
                int count = object.optInt("count",0);

                List<OnlineStudentListInfo.OnlineStudentInfo> students = new ArrayList<>();
                JSONArray studentArray = object.optJSONArray("list");
                if (studentArray != null) {
                    for (int j =0; j < studentArray.length(); j++) {
                        JSONObject studentObj = studentArray.optJSONObject(j);
                        if (studentObj != null) {
                            String userName = studentObj.optString("userName");
                            String headPhoto = studentObj.optString("headPhoto");
                            // Only the name and photo are filled; the student's other fields keep
                            // their Java defaults.
                            OnlineStudentListInfo.OnlineStudentInfo student = new OnlineStudentListInfo.OnlineStudentInfo();
                            student.mUserName = userName;
                            student.mHeadPhoto = headPhoto;
                            students.add(student);
                        }
                    }
                }

                OnlineTagInfo detail = new OnlineTagInfo();
                detail.mTagId = tagId;
                detail.mContent = tagText;
                detail.mTaggedNum = count;
                detail.mStudent = students;
                // The type comes from the caller, not the JSON; for example, entries from
                // "negativeList" get FLAG_NEGATIVE_TAG, which is 1.
                detail.mTagType = tagType;

                tagDetailInfoList.add(detail);
            }
        }

        return tagDetailInfoList;
    }
}
