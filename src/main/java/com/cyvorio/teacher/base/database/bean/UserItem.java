/*
 * Holds a teacher's profile as plain public strings, filled from a server JSON object by fromJson
 * and serializable so it can be stored whole, as SyncTable keeps it in its content column next to
 * the user id.
 */
package com.cyvorio.teacher.base.database.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The logged-in teacher.
 */
public class UserItem implements Serializable {

    /**
     * Kept fixed so that serialized copies stay compatible when fields are added or removed.
     */
    private static final long serialVersionUID = 1L;

    public String nickname;
    public String signature;
    public String phone;
    public String email;
    public String gradePart;
    public String subjectCode;
    public String loginName;
    public String userName;
    public String sex;
    public String password;
    public String school;
    public String city;
    public String schoolName;
    public String token;
    public String title;
    public String teachingId;
    public String textbookId;
    public String userId;
    public String headPhoto;
    public String subject;
    public String subjectName;
    public String headPhotoUrl;
    public String authenticationStatus;
    public String avatarUrl;
    public String teacherType;
    public String gradeId;

    /**
     * Copies every field from the key of the same name and overwrites what was there; optString
     * turns a missing key into an empty string, so a partial JSON blanks the other fields rather
     * than leaving them alone. A null object changes nothing. Returns this so calls can be
     * chained, as in new UserItem().fromJson(obj).
     */
    public UserItem fromJson(JSONObject json) {
        if (json == null) {
            return this;
        }
        nickname = json.optString("nickname");
        signature = json.optString("signature");
        phone = json.optString("phone");
        email = json.optString("email");
        gradePart = json.optString("gradePart");
        subjectCode = json.optString("subjectCode");
        loginName = json.optString("loginName");
        userName = json.optString("userName");
        sex = json.optString("sex");
        password = json.optString("password");
        school = json.optString("school");
        city = json.optString("city");
        schoolName = json.optString("schoolName");
        token = json.optString("token");
        title = json.optString("title");
        teachingId = json.optString("teachingId");
        textbookId = json.optString("textbookId");
        userId = json.optString("userId");
        headPhoto = json.optString("headPhoto");
        subject = json.optString("subject");
        subjectName = json.optString("subjectName");
        headPhotoUrl = json.optString("headPhotoUrl");
        authenticationStatus = json.optString("authenticationStatus");
        avatarUrl = json.optString("avatarUrl");
        teacherType = json.optString("teacherType");
        gradeId = json.optString("gradeId");
        return this;
    }
}
