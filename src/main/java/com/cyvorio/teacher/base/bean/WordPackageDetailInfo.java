/*
 * Parses a payload into two lists of WordItem, unlocked and locked, plus rank and progress values.
 * Each list is filled by its own loop from the matching JSON array, skipping non-object elements,
 * and each WordItem copies five keys.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WordPackageDetailInfo extends BaseResult {

    private static final long serialVersionUID = 1L;

    public List<WordItem> unlockedWords = new ArrayList<WordItem>();
    /**
     * The list an item lands in depends only on the JSON array it came from, not on its own
     * unlocked flag, so the two can disagree.
     */
    public List<WordItem> lockedWords = new ArrayList<WordItem>();
    public int rank;
    public String rankName;
    public String nextRankName;
    public String wordsToNextRank;
    public int masteredCount;
    public String masteredCountText;
    public String wordCount;
    public float progressTotal;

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
        JSONArray unlockedWordsArray = data.optJSONArray("unlockedWords");
        if (unlockedWordsArray != null) {
            for (int i = 0; i < unlockedWordsArray.length(); i++) {
                JSONObject item = unlockedWordsArray.optJSONObject(i);
                if (item != null) {
                    WordItem child = new WordItem();
                    child.parse(item);
                    unlockedWords.add(child);
                }
            }
        }
        JSONArray lockedWordsArray = data.optJSONArray("lockedWords");
        if (lockedWordsArray != null) {
            for (int i = 0; i < lockedWordsArray.length(); i++) {
                JSONObject item = lockedWordsArray.optJSONObject(i);
                if (item != null) {
                    WordItem child = new WordItem();
                    child.parse(item);
                    lockedWords.add(child);
                }
            }
        }
        // rank and masteredCount are ints that are 0 when absent. rankName, nextRankName,
        // wordsToNextRank, masteredCountText and wordCount stay strings that are empty when
        // absent.
        rank = data.optInt("rank");
        rankName = data.optString("rankName");
        nextRankName = data.optString("nextRankName");
        wordsToNextRank = data.optString("wordsToNextRank");
        masteredCount = data.optInt("masteredCount");
        masteredCountText = data.optString("masteredCountText");
        wordCount = data.optString("wordCount");
        // The fallback of 0 replaces the NaN that optDouble otherwise returns for a missing key.
        // The narrowing cast to float keeps a value like 0.375 exactly but rounds values that need
        // more precision.
        progressTotal = (float) data.optDouble("progressTotal", 0);
    }

    public static class WordItem implements Serializable {

        private static final long serialVersionUID = 1L;

        public boolean unlocked;
        public String word;
        public boolean wellKnown;
        /**
         * masteryLevel and fullMasteryLevel are separate ints, both 0 when absent, and nothing
         * here checks that one does not exceed the other.
         */
        public int masteryLevel;
        public int fullMasteryLevel;

        public void parse(JSONObject json) {
            unlocked = json.optBoolean("unlocked");
            word = json.optString("word");
            wellKnown = json.optBoolean("wellKnown");
            masteryLevel = json.optInt("masteryLevel");
            fullMasteryLevel = json.optInt("fullMasteryLevel");
        }
    }
}
