/*
 * Holds app upgrade details read from the "data" object of a response, and can write the same
 * seven fields back out as a JSON string.
 */
package com.cyvorio.teacher.base.bean;

import org.json.JSONObject;

import com.solsabex.framework.network.BaseResult;

/**
 * 应用升级信息
 *
 */
public class AppVersionInfo extends BaseResult {
    public int type;
    public String version;
    public String name;
    public String pubDate;
    public String newFeature;
    public String description;
    public String downloadUrl;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject object = jsonObject.optJSONObject("data");
        // When "data" is missing or not an object, the fields keep their values: on a new
        // instance, type stays 0 and the strings stay null.
        if (object != null) {
            // "type" may arrive as text or a number and is converted to an int here.
            type = object.optInt("type");
            version = object.optString("version");
            name = object.optString("name");
            pubDate = object.optString("pubDate");
            newFeature = object.optString("newFeature");
            description = object.optString("description");
            downloadUrl = object.optString("downloadUrl");
        }
    }

    /**
     * Writes the fields under the same keys that parse reads from "data"; org.json's put drops a
     * key whose value is null, so unset strings are left out.
     */
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("version", version);
            object.put("name", name);
            object.put("pubDate", pubDate);
            object.put("newFeature", newFeature);
            object.put("description", description);
            object.put("downloadUrl", downloadUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
