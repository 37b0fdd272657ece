/*
 * Parses a response's "list" array into student records holding ids, name, photo, rates, monthly
 * rank, submit time and the "mainHard" strings. The record type is nested and Serializable, and
 * other beans such as the tag detail parser reuse it with only some of its fields filled.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineStudentListInfo extends BaseResult implements Serializable {

    private static final long serialVersionUID = 7186886763492792749L;

    public List<OnlineStudentInfo> mStudents;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // mStudents is created only when isAvailable() holds, so it is null otherwise and is empty
        // when "list" is absent.
        if (isAvailable()) {
            mStudents = new ArrayList<OnlineStudentInfo>();
            JSONArray array = jsonObject.optJSONArray("list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Non-object elements are skipped, so mStudents can be shorter than the array.
                    if (item != null) {
                        OnlineStudentInfo studentInfo = new OnlineStudentInfo();
                        studentInfo.mUserId = item.optString("userID");
                        studentInfo.mStudentId = item.optString("studentID");
                        studentInfo.mUserName = item.optString("userName");
                        // optDouble returns NaN for a missing "rate" or "monthRate", while a
                        // missing "monthRank" gives 0.
                        studentInfo.mRate = item.optDouble("rate");
                        studentInfo.mHeadPhoto = item.optString("headPhoto");
                        studentInfo.mMonthRate = item.optDouble("monthRate");
                        studentInfo.mMonthRank = item.optInt("monthRank");
                        studentInfo.mSubTime = item.optString("submitTime");
                        JSONArray hardarray = item.optJSONArray("mainHard");
                        // mMainHards stays null when "mainHard" is absent and is empty only for an
                        // empty array.
                        if (hardarray != null){
                            studentInfo.mMainHards = new ArrayList<>();
                            for(int j = 0;j<hardarray.length();j++){
                                String hardItem = hardarray.optString(j);
                                studentInfo.mMainHards.add(hardItem);
                            }
                        }

                        // mSex is left null, not empty, when "sex" is absent.
                        if (item.has("sex")) {
                            studentInfo.mSex = item.optString("sex");
                        }

                        mStudents.add(studentInfo);
                    }
                }
            }
        }
    }

    /**
     * Shared student record; any field not present in the parsed JSON keeps its Java default of
     * null or 0.
     */
    public static class OnlineStudentInfo implements Serializable {
        private static final long serialVersionUID = 6888026106134815955L;
        public String mUserName;
        public String mHeadPhoto;
        public String mUserId;
        public String mStudentId;
        public double mRate;
        public String mSex;
        public double mMonthRate;
        public int mMonthRank;
        public ArrayList<String> mMainHards;
        public String mSubTime;

    }
}
