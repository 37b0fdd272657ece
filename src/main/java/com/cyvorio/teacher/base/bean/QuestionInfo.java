/*
 * Wraps a single nested SectionItem type, which reads a section's id, name, count and default flag
 * from one JSON object; the outer class itself carries no fields.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class QuestionInfo implements Serializable {

    private static final long serialVersionUID = 1L;


    public static class SectionItem implements Serializable {

        private static final long serialVersionUID = 1L;

        public boolean isDefault;
        public String sectionId;
        public String sectionName;
        public String count;

        public void parse(JSONObject json) {
            // isDefault is false when the key is missing.
            isDefault = json.optBoolean("isDefault");
            sectionId = json.optString("sectionId");
            sectionName = json.optString("sectionName");
            count = json.optString("count");
        }
    }
}
