/*
 * Parses share details into a ShareContent when isAvailable() holds, copying seven string fields
 * from "data".
 */
package com.cyvorio.teacher.base.bean;

import org.json.JSONObject;

import com.solsabex.framework.network.BaseResult;
import com.cyvorio.base.service.share.ShareContent;

public class ShareInfoResult extends BaseResult {

	public ShareContent shareInfo;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		if(isAvailable()){
			JSONObject data = jsonObject.optJSONObject("data");
			// A missing or non-object "data" becomes an empty object, so shareInfo is still
			// created with every field set to an empty string.
			if (data == null) {
				data = new JSONObject();
			}
			shareInfo = new ShareContent();
			shareInfo.site = data.optString("site");
			shareInfo.siteUrl = data.optString("siteUrl");
			shareInfo.imageUrl = data.optString("imageUrl");
			shareInfo.text = data.optString("text");
			shareInfo.title = data.optString("title");
			shareInfo.titleUrl = data.optString("titleUrl");
			shareInfo.url = data.optString("url");
		}
	}
}
