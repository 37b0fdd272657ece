/*
 * One banner entry, parsed straight from its own JSON object with no "data" wrapper; parse needs a
 * non-null object.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class BannerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int type;
    public String topicId;
    public String url;
    public String image;

    public void parse(JSONObject json) {
        // A missing type reads as 0.
        type = json.optInt("type");
        topicId = json.optString("topicId");
        url = json.optString("url");
        image = json.optString("image");
    }
}
