/*
 * Parses a homework statistics response into two lists of rows, each holding a section name, an
 * optional date, and the personal and class correct rates. Parsing runs only when the base result
 * reports itself available. Rates arrive as fractions and are stored as rounded percent strings.
 * Both lists end up in reverse JSON order because each row is inserted at the front.
 */
package com.cyvorio.teacher.modules.statistic;

import android.text.TextUtils;

import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkModel extends BaseResult {

    /**
     * One chart row; after parse its rates are held as strings of whole percentages.
     */
    public static class HomeWorkInfo {
        //章节名称
        public String sectionName;
        //时间
        public String date;
        //个人正确率
        public String rightRate;
        //班级正确率
        public String classRightRate;
    }

    //学生id
    public String studentId;
    //班级id
    public String classId;
    public String code;

    /**
     * Rows from "homeworkList", each with a date; the list stays null if the key is absent.
     */
    public ArrayList<HomeWorkInfo> homeWorkList;
    public ArrayList<HomeWorkInfo> sectionList;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (isAvailable()) {
            if (json.has("studentID")) {
                studentId = json.optString("studentID");
            }
            if (json.has("classID")) {
                classId = json.optString("classID");
            }

            // Missing rates become "0" because optString returns "" for absent keys;
            // Float.parseFloat throws on any other non-numeric text.
            if (json.has("homeworkList")) {
                JSONArray pArray = json.optJSONArray("homeworkList");
                homeWorkList = new ArrayList<HomeworkModel.HomeWorkInfo>();
                for (int i = 0; i < pArray.length(); i++) {
                    HomeWorkInfo info = new HomeWorkInfo();
                    JSONObject bitemJson = pArray.optJSONObject(i);
                    info.sectionName = bitemJson.optString("sectionName");
                    info.date = bitemJson.optString("date");
                    info.rightRate = bitemJson.optString("rightRate");
                    info.classRightRate = bitemJson.optString("classRightRate");
                    if(TextUtils.isEmpty(info.rightRate))
                        info.rightRate ="0";
                    if(TextUtils.isEmpty(info.classRightRate))
                        info.classRightRate ="0";

                    float tempClassRight = Float.parseFloat(info.classRightRate);
                    // Fractions become rounded percents: "0.756" becomes "76". The class rate is
                    // scaled even when it is negative.
                    info.classRightRate = String.valueOf(Math.round(tempClassRight * 100));

                    float tempRight = Float.parseFloat(info.rightRate);
                    // A negative personal rate is left unscaled, so "-1" stays "-1" instead of
                    // becoming "-100".
                    if (tempRight >= 0) {
                        info.rightRate = String.valueOf(Math.round(tempRight * 100));
                    }

                    // Inserting at index 0 reverses the order: JSON [a, b, c] becomes [c, b, a].
                    homeWorkList.add(0, info);
                }
            }
            if (json.has("sectionList")) {
                JSONArray pArray = json.optJSONArray("sectionList");
                sectionList = new ArrayList<HomeworkModel.HomeWorkInfo>();
                for (int i = 0; i < pArray.length(); i++) {
                    HomeWorkInfo info = new HomeWorkInfo();
                    JSONObject bitemJson = pArray.optJSONObject(i);
                    info.sectionName = bitemJson.optString("sectionName");
                    info.rightRate = bitemJson.optString("rightRate");
                    info.classRightRate = bitemJson.optString("classRightRate");
                    // Unlike homework rows, section rows clamp any negative rate to 0 before
                    // scaling, and their date is not read.
                    if(TextUtils.isEmpty(info.rightRate) || Float.parseFloat(info.rightRate) < 0)
                        info.rightRate ="0";
                    if(TextUtils.isEmpty(info.classRightRate) || Float.parseFloat(info.classRightRate) <0)
                        info.classRightRate ="0";

                    float tempRight = Float.parseFloat(info.rightRate);
                    info.rightRate = String.valueOf(Math.round(tempRight * 100));
                    float tempClassRight = Float.parseFloat(info.classRightRate);
                    info.classRightRate = String.valueOf(Math.round(tempClassRight * 100));
                    sectionList.add(0, info);
                }
            }
        }
    }

}
