/*
 * Holds an id, a name and its pinyin read from one JSON object, with getters for the name and id.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class PinyinIndexModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String pinyin;

    public void parse(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        pinyin = json.optString("pinyin");
    }

    /**
     * Returns null before parse, and "" after parse if the key was missing.
     */
    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
