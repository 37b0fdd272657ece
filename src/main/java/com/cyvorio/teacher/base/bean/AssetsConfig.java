/*
 * Reads asset settings from the "data" object of a response: the tiku_js and tiku_css values, an
 * assets URL, and a path built from that URL.
 */
package com.cyvorio.teacher.base.bean;

import android.text.TextUtils;

import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.PathUtils;

import org.json.JSONObject;

public class AssetsConfig extends BaseResult {


    public String tikuJs;
    public String tikuCss;
    public String assetsUrl;
    public String assetsPath;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject jo = jsonObject.optJSONObject("data");
        if (jo == null) {
            return;
        }
        tikuJs = jo.optString("tiku_js");
        tikuCss = jo.optString("tiku_css");
        assetsUrl = jo.optString("android_teacher_assets");
        // optString returns "" for a missing key, so assetsPath stays null when no assets URL is
        // sent.
        if(!TextUtils.isEmpty(assetsUrl)){
            assetsPath = PathUtils.getPath(assetsUrl);
        }

    }

}
