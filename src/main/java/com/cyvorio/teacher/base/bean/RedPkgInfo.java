/*
 * Parses a red packet summary. The payload gives the earned coins, a title, and total and received
 * counts. Each object in "items" becomes a RedPkgItem with the receiver's avatar, name, coins,
 * date and best flag.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedPkgInfo extends BaseResult {

    private static final long serialVersionUID = 1L;

    public String earnedCoins;
    public String title;
    public int totalCount;
    public int receivedCount;
    public List<RedPkgItem> items = new ArrayList<RedPkgItem>();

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
        earnedCoins = data.optString("earnedCoins");
        title = data.optString("title");
        // Both counts are ints that fall back to 0, while earnedCoins stays a string that is ""
        // when missing.
        totalCount = data.optInt("totalCount");
        receivedCount = data.optInt("receivedCount");
        JSONArray itemsArray = data.optJSONArray("items");
        if (itemsArray != null) {
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject item = itemsArray.optJSONObject(i);
                // Non-object entries are skipped, so items.size() need not equal receivedCount.
                if (item != null) {
                    RedPkgItem child = new RedPkgItem();
                    child.parse(item);
                    items.add(child);
                }
            }
        }
    }

    public static class RedPkgItem implements Serializable {

        private static final long serialVersionUID = 1L;

        public String avatarUrl;
        public String userName;
        public String coins;
        public String date;
        public boolean isBest;

        public void parse(JSONObject json) {
            avatarUrl = json.optString("avatarUrl");
            userName = json.optString("userName");
            coins = json.optString("coins");
            // date is kept as the string that was sent, and nothing here parses it.
            date = json.optString("date");
            // isBest is false when the key is missing, so an item without it never counts as the
            // best one.
            isBest = json.optBoolean("isBest");
        }
    }
}
