/*
 * Reads share content and a group's id and name from a response. The nested shareContent object is
 * copied key by key into a ShareContent by toShareContent, which is static and visible to the rest
 * of this package.
 */
package com.cyvorio.teacher.base.bean;

import com.cyvorio.base.service.share.ShareContent;
import com.solsabex.framework.network.BaseResult;

import org.json.JSONObject;

public class ShareResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public ShareContent shareContent;
    public String groupId;
    public String groupName;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json == null) {
            return;
        }
        // The payload sits under "data"; list items carry their keys at the root.
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            data = json;
        }
        JSONObject shareContentObject = data.optJSONObject("shareContent");
        // Without a "shareContent" object the field stays null, so callers must check it before
        // use.
        if (shareContentObject != null) {
            shareContent = toShareContent(shareContentObject);
        }
        groupId = data.optString("groupId");
        groupName = data.optString("groupName");
    }

    /**
     * Builds a fresh ShareContent from seven string keys. Each absent key leaves that field an
     * empty string rather than null.
     */
    static ShareContent toShareContent(JSONObject json) {
        ShareContent content = new ShareContent();
        content.title = json.optString("title");
        content.text = json.optString("text");
        content.imageUrl = json.optString("imageUrl");
        content.url = json.optString("url");
        content.titleUrl = json.optString("titleUrl");
        content.site = json.optString("site");
        content.siteUrl = json.optString("siteUrl");
        return content;
    }
}
