/*
 * Collects verification codes, a token and two time strings from "data". Codes from a single
 * "mobileCode" value and from a "code" array are appended to mobileCodes in that order. Unlike the
 * other results here, it reads "data" without checking isAvailable().
 */
package com.cyvorio.teacher.base.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.network.BaseResult;

/**
 * 获取验证码返回结果
 * 
 * 
 */
public class TokenResult extends BaseResult {
	// 返回验证码
	public List<String> mobileCodes = new ArrayList<String>();
	// 返回token
	public String token;
	// 返回当前时间
	public String currentTime;
	/**
	 * Read from "lastTime"; an empty string when the key is absent.
	 */
	public String lastTime;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		if (json.has("data")) {
			JSONObject data = json.optJSONObject("data");
			if (data.has("mobileCode")) {
				// mobileCodes is created with the object, so parsing twice on one instance appends
				// rather than replaces.
				mobileCodes.add(data.optString("mobileCode"));
			}
			if (data.has("code")) {
				JSONArray codes = data.optJSONArray("code");
				for (int i = 0; i < codes.length(); i++) {
					mobileCodes.add(codes.optString(i));
				}
			}
			// Reads the key spelled "currectTime"; yields an empty string when that key is absent.
			currentTime = data.optString("currectTime");
			lastTime = data.optString("lastTime");
			token = data.optString("token");
		}
	}

}
