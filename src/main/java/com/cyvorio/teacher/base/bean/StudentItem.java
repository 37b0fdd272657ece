package com.cyvorio.teacher.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class StudentItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String studentId;
    public String studentName;
    public String headPhoto;

    public void parse(JSONObject json) {
        studentId = json.optString("studentId");
        studentName = json.optString("studentName");
        headPhoto = json.optString("headPhoto");
    }
}
