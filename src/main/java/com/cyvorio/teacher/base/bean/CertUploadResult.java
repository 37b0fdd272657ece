/*
 * Reads the teacher record sent back after a certificate upload from "teacherInfo", under "data"
 * or at the root, through TeacherInfo.fromJson.
 */
package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.services.model.TeacherInfo;
import com.solsabex.framework.network.BaseResult;

import org.json.JSONObject;

public class CertUploadResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public TeacherInfo teacherInfo;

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
        JSONObject teacherInfoObject = data.optJSONObject("teacherInfo");
        // teacherInfo stays null when the object is absent, so callers must check it.
        if (teacherInfoObject != null) {
            teacherInfo = new TeacherInfo().fromJson(teacherInfoObject);
        }
    }
}
