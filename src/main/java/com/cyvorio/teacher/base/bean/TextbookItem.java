/*
 * Holds name and id strings, which parse copies from one non-null JSON object; absent keys give
 * empty strings.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class TextbookItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String id;

    public void parse(JSONObject json) {
        name = json.optString("name");
        id = json.optString("id");
    }
}
