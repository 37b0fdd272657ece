package com.cyvorio.teacher.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A student of a class group. A rate below 0 and a submit time of 0 mean none.
 */
public class StudentItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String studentId;
    public String studentName;
    public String headPhoto;
    public double rightRate = -1;
    public long submitTime;
    public double monthRate = -1;

    public void parse(JSONObject json) {
        studentId = json.optString("studentId");
        studentName = json.optString("studentName");
        headPhoto = json.optString("headPhoto");
        rightRate = json.optDouble("rightRate", -1);
        submitTime = json.optLong("submitTime");
        monthRate = json.optDouble("monthRate", -1);
    }
}
