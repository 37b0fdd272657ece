/*
 * On a successful upload response, records the server ID and copies each URL from "pictureUrlList"
 * into the matching PictureEntry already held in pictures.
 */
package com.cyvorio.teacher.base.bean;

import java.util.List;

import com.solsabex.framework.network.BaseResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictureUploadResult extends BaseResult{

    public String serverId;
    public List<PictureEntry> pictures;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if(isAvailable()){
            serverId = jsonObject.optString("serverID");
            JSONArray array = jsonObject.optJSONArray("pictureUrlList");
            // URLs are matched by position, URL i to entry i, so pictures must be filled in before
            // parse runs, in the same order as the list.
            for(int i=0; array!=null && i<array.length(); i++){
                if(pictures!=null && pictures.get(i)!=null) {
                    pictures.get(i).pictureUrl = array.optString(i);
                }
            }
        }
    }

    public static class PictureEntry{
        public int sizes[];
        public String pictureUrl;
    }
}
