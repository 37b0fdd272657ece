/*
 * Turns a word-package list response into four counts, an optional error package and a list of
 * packages. parse hands the raw object to the base result first. It then reads the payload from
 * its data object or, when that is missing, from the object itself. Each package entry is filled
 * by its own parse, and the counts stay as the strings sent.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WordPackageListInfo extends BaseResult {

    private static final long serialVersionUID = 1L;

    public WordPackage errorPackage;
    public List<WordPackage> packages = new ArrayList<WordPackage>();
    public String notControlledWordCount;
    public String unlockedPackageCount;
    public String packageCount;
    public String controlledWordCount;

    /**
     * Appends to packages rather than replacing it, so parsing into the same instance twice leaves
     * the first packages ahead of the second.
     */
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
        JSONObject errorPackageObject = data.optJSONObject("errorPackage");
        if (errorPackageObject != null) {
            errorPackage = new WordPackage();
            errorPackage.parse(errorPackageObject);
        }
        JSONArray packagesArray = data.optJSONArray("packages");
        if (packagesArray != null) {
            for (int i = 0; i < packagesArray.length(); i++) {
                JSONObject item = packagesArray.optJSONObject(i);
                // Array entries that are not objects, such as null or numbers, are skipped, so
                // packages can be shorter than the array.
                if (item != null) {
                    WordPackage child = new WordPackage();
                    child.parse(item);
                    packages.add(child);
                }
            }
        }
        // optString yields an empty string for absent keys, so a missing count shows as an empty
        // string, not null.
        notControlledWordCount = data.optString("notControlledWordCount");
        unlockedPackageCount = data.optString("unlockedPackageCount");
        packageCount = data.optString("packageCount");
        controlledWordCount = data.optString("controlledWordCount");
    }

    public static class WordPackage implements Serializable {

        private static final long serialVersionUID = 1L;

        public int wordCount;
        public String imageUrl;
        public String name;
        public int id;
        public int unlockState;
        public String rankName;
        public int rank;
        public float masteredCount;

        public void parse(JSONObject json) {
            wordCount = json.optInt("wordCount");
            imageUrl = json.optString("imageUrl");
            name = json.optString("name");
            id = json.optInt("id");
            unlockState = json.optInt("unlockState");
            rankName = json.optString("rankName");
            rank = json.optInt("rank");
            // optDouble falls back to 0 when the key is absent or not a number, and the double is
            // then narrowed to float.
            masteredCount = (float) json.optDouble("masteredCount", 0);
        }
    }
}
