/*
 * Holds one category's id, name and question count read from a JSON object.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class QuestionCategoryCount implements Serializable {

    private static final long serialVersionUID = 1L;

    public String categoryId;
    public int count;
    public String category;

    public void parse(JSONObject json) {
        categoryId = json.optString("categoryId");
        // count falls back to 0 when the key is missing or is not numeric.
        count = json.optInt("count");
        category = json.optString("category");
    }
}
