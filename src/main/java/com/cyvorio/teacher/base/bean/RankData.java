/*
 * Parses a ranking list: each object in the payload's "rankList" array becomes a RankItem holding
 * a name, a rate and a head photo, and getRankList exposes the list.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankData extends BaseResult {

    private static final long serialVersionUID = 1L;

    public List<RankItem> rankList = new ArrayList<RankItem>();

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
        JSONArray rankListArray = data.optJSONArray("rankList");
        if (rankListArray != null) {
            for (int i = 0; i < rankListArray.length(); i++) {
                JSONObject item = rankListArray.optJSONObject(i);
                // Non-object entries are skipped, so the list can be shorter than the array.
                if (item != null) {
                    RankItem child = new RankItem();
                    child.parse(item);
                    rankList.add(child);
                }
            }
        }
    }

    public List<RankItem> getRankList() {
        // Returns the field itself, so changes made through the returned list show up in this
        // result.
        return rankList;
    }

    public static class RankItem implements Serializable {

        private static final long serialVersionUID = 1L;

        public String name;
        /**
         * rate is kept as the raw string, so a value sent as 0.5 reads as "0.5" and needs
         * converting before any numeric sort.
         */
        public String rate;
        public String headPhoto;

        public void parse(JSONObject json) {
            name = json.optString("name");
            rate = json.optString("rate");
            headPhoto = json.optString("headPhoto");
        }
    }
}
