/*
 * Holds only the nested Student type, which copies six string keys from one JSON object into its
 * fields. The outer class itself has no fields besides serialVersionUID and no parse method.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class StudentInfos implements Serializable {

    private static final long serialVersionUID = 1L;


    public static class Student implements Serializable {

        private static final long serialVersionUID = 1L;

        public String studentName;
        public String school;
        public String icon;
        public String gender;
        public String studentId;
        public String chatUserId;

        /**
         * Expects a non-null object, and every missing key becomes an empty string.
         */
        public void parse(JSONObject json) {
            studentName = json.optString("studentName");
            school = json.optString("school");
            icon = json.optString("icon");
            gender = json.optString("gender");
            studentId = json.optString("studentId");
            chatUserId = json.optString("chatUserId");
        }
    }
}
