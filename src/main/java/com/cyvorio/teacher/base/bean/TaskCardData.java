/*
 * Reads a single nested "cardInfo" object from the payload into a CardInfo holding title, desc,
 * url and imageUrl strings.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;

import org.json.JSONObject;

public class TaskCardData extends BaseResult {

    private static final long serialVersionUID = 1L;

    public CardInfo cardInfo;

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
        JSONObject cardInfoObject = data.optJSONObject("cardInfo");
        // cardInfo stays null when the key is missing or is not an object, so a parse that returns
        // normally does not guarantee a card.
        if (cardInfoObject != null) {
            cardInfo = new CardInfo();
            cardInfo.parse(cardInfoObject);
        }
    }

    public static class CardInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public String title;
        public String desc;
        public String url;
        public String imageUrl;

        /**
         * Each absent key gives an empty string, and the json argument must not be null.
         */
        public void parse(JSONObject json) {
            title = json.optString("title");
            desc = json.optString("desc");
            url = json.optString("url");
            imageUrl = json.optString("imageUrl");
        }
    }
}
