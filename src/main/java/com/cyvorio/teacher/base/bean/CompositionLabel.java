/*
 * Holds one composition label, its id, text and integer type, copied from a JSON object by parse;
 * missing keys give "" or 0.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class CompositionLabel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String text;
    public int type;

    public void parse(JSONObject json) {
        id = json.optString("id");
        text = json.optString("text");
        type = json.optInt("type");
    }
}
