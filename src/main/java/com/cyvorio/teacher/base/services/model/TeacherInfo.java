/*
 * Holds a teacher's certification details and a teacher id and name as public strings, filled from
 * a JSON object and serializable.
 */
package com.cyvorio.teacher.base.services.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A teacher's certification state; for a class in transfer, the other teacher.
 */
public class TeacherInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userId;
    public String realName;
    public String certNumber;
    public String idCardNumber;
    public String certStatus;
    public String endTime;
    public String rejectReason;
    public String photoUrl;
    public String teacherId;
    public String teacherName;

    /**
     * Overwrites all ten fields, and optString turns an absent key into an empty string. A null
     * object leaves the fields as they were, and this is returned for chaining.
     */
    public TeacherInfo fromJson(JSONObject json) {
        if (json == null) {
            return this;
        }
        userId = json.optString("userId");
        realName = json.optString("realName");
        certNumber = json.optString("certNumber");
        idCardNumber = json.optString("idCardNumber");
        certStatus = json.optString("certStatus");
        endTime = json.optString("endTime");
        rejectReason = json.optString("rejectReason");
        photoUrl = json.optString("photoUrl");
        teacherId = json.optString("teacherId");
        teacherName = json.optString("teacherName");
        return this;
    }
}
