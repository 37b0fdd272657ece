/*
 * Reads a version-check response: after the base result is parsed, city_version and city_data_url
 * are copied from the nested data object into public fields.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import org.json.JSONObject;

/**
 * 检查城市文件版本更新
 */
public class CityVersionBean extends BaseResult {

    public int cityVersion;
    public String cityDataUrl;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        cityVersion = data.optInt("city_version");
        cityDataUrl = data.optString("city_data_url");
    }
}
