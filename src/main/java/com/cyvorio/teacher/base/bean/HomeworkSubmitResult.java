/*
 * Parses a homework-submission response into up to four StudentInfo lists. After the base parse,
 * and only when isAvailable() holds, a top-level "list" array (or "data" when that is an array)
 * fills submittedList with full per-student detail. When "data" is an object instead, its
 * "unDoList", "lateDoList" and "doList" arrays fill the other three lists with only ids, name and
 * photo. A list whose source array is missing stays null.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.network.BaseResult;

/**
 * 作业提交情况
 */
public class HomeworkSubmitResult extends BaseResult implements Serializable{
    /**
     * Filled from "list" or an array-valued "data"; the only list whose entries carry rates, rank,
     * submit time, join flag and hard points.
     */
    public List<StudentInfo> submittedList;
    public List<StudentInfo> unDoList; //未做
    public List<StudentInfo> doList;
    public List<StudentInfo> lateDoList;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        if(isAvailable()){
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            // optJSONArray returns null both when "list" is absent and when it is not an array, so
            // "data" is tried next; if "data" is an object this is null too and submittedList
            // stays null.
            if(jsonArray == null) {
                jsonArray = jsonObject.optJSONArray("data");
            }

            if(jsonArray != null){
                submittedList = new ArrayList<>();
                for(int i = 0; i < jsonArray.length(); i++){
                    // optJSONObject yields null for non-object elements, which are skipped, so the
                    // list can be shorter than the array.
                    JSONObject studentJson = jsonArray.optJSONObject(i);
                    if(studentJson != null){
                        StudentInfo studentInfo = new StudentInfo();
                        studentInfo.userId = studentJson.optString("userID");
                        studentInfo.studentId = studentJson.optString("studentID");
                        studentInfo.userName = studentJson.optString("userName");
                        // Rates fall back to 0.0 when absent or not numeric; monthRank and isJoin
                        // fall back to 0 through optInt.
                        studentInfo.rightRate = studentJson.optDouble("rightRate", 0.0);
                        studentInfo.headPhoto = studentJson.optString("headPhoto");
                        studentInfo.monthRate = studentJson.optDouble("monthRate", 0.0);
                        studentInfo.monthRank = studentJson.optInt("monthRank");
                        studentInfo.submitTime = studentJson.optString("submitTime");
                        studentInfo.isJoin = studentJson.optInt("isJoin");
                        // mainHardList stays null when "mainHard" is missing or not an array, but
                        // is an empty list for an empty array.
                        JSONArray mainHardArr = studentJson.optJSONArray("mainHard");
                        if(mainHardArr != null){
                            studentInfo.mainHardList = new ArrayList<>();
                            for(int j = 0; j < mainHardArr.length(); j++) {
                                String hardPoint = mainHardArr.optString(j);
                                studentInfo.mainHardList.add(hardPoint);
                            }
                        }
                        // Guarded so sex stays null when the key is absent, since optString would
                        // otherwise give an empty string.
                        if(studentJson.has("sex"))
                            studentInfo.sex = studentJson.optString("sex");


                        submittedList.add(studentInfo);
                    }
                }
            }

            // has() is true for any value type; optJSONObject returns null when "data" is the
            // array read above, which is why each branch below rechecks data.
            if(jsonObject.has("data")) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null && data.has("unDoList")) {
                    jsonArray = data.optJSONArray("unDoList");
                    if (jsonArray != null) {
                        unDoList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject studentJson = jsonArray.optJSONObject(i);
                            if (studentJson != null) {
                                StudentInfo studentInfo = new StudentInfo();
                                studentInfo.userId = studentJson.optString("userID");
                                studentInfo.studentId = studentJson.optString("studentID");
                                studentInfo.userName = studentJson.optString("userName");
                                studentInfo.headPhoto = studentJson.optString("headPhoto");
                                unDoList.add(studentInfo);
                            }
                        }
                    }
                }

                if (data != null && data.has("lateDoList")) {
                    jsonArray = data.optJSONArray("lateDoList");
                    if (jsonArray != null) {
                        lateDoList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject studentJson = jsonArray.optJSONObject(i);
                            if (studentJson != null) {
                                StudentInfo studentInfo = new StudentInfo();
                                studentInfo.userId = studentJson.optString("userID");
                                studentInfo.studentId = studentJson.optString("studentID");
                                studentInfo.userName = studentJson.optString("userName");
                                studentInfo.headPhoto = studentJson.optString("headPhoto");
                                lateDoList.add(studentInfo);
                            }
                        }
                    }
                }

                if (data != null && data.has("doList")) {
                    jsonArray = data.optJSONArray("doList");
                    if (jsonArray != null) {
                        // Unlike unDoList and lateDoList, which are replaced, an existing doList
                        // is kept, so parsing twice on one instance appends the second set of
                        // entries.
                        if (doList == null)
                            doList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject studentJson = jsonArray.optJSONObject(i);
                            if (studentJson != null) {
                                StudentInfo studentInfo = new StudentInfo();
                                studentInfo.userId = studentJson.optString("userID");
                                studentInfo.studentId = studentJson.optString("studentID");
                                studentInfo.userName = studentJson.optString("userName");
                                studentInfo.headPhoto = studentJson.optString("headPhoto");
                                doList.add(studentInfo);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One student's row; entries in unDoList, lateDoList and doList set only userId, studentId,
     * userName and headPhoto, leaving the rest at their defaults.
     */
    public static class StudentInfo implements Serializable{
        public String userId;
        public String studentId;
        public String userName;
        public double rightRate;
        public String headPhoto;
        public double monthRate;
        public int monthRank;
        public ArrayList<String> mainHardList;
        public String submitTime;
        public String extra;
        public String sex;
        public int isJoin = 0;
    }
}
