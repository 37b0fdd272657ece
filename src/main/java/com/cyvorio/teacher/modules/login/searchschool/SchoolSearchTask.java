/*
 * Fetches a city's schools in the background and keeps those whose name contains the optional
 * keyword. It orders them by first pinyin letter, with "#" last, and then by full pinyin,
 * inserting a header entry before each letter group and recording the headers' positions in
 * sections. The list and sections go to the callback in onPostExecute, or onLoadFailed is called
 * when the request fails. sections and keywordGiven are written in doInBackground and read in
 * onPostExecute, which AsyncTask runs afterwards.
 */
package com.cyvorio.teacher.modules.login.searchschool;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.PinyinIndexModel;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the schools of a city, execute(cityCode[, keyword]), and sorts them into pinyin sections:
 * the list gets a header entry before each first letter (A-Z, others under "#").
 */
public class SchoolSearchTask extends AsyncTask<String, Void, List<PinyinIndexModel>> {

    private final SchoolSearchCallback callback;
    /**
     * Holds each header's index in the returned list. Two A schools and one B school give the list
     * [A, a1, a2, B, b1] and sections [0, 3].
     */
    private final ArrayList<Integer> sections = new ArrayList<Integer>();
    private boolean keywordGiven;

    public SchoolSearchTask(SchoolSearchCallback callback) {
        this.callback = callback;
    }

    @Override
    protected List<PinyinIndexModel> doInBackground(String... params) {
        // Missing params fall back to an empty city code and no keyword; an empty keyword also
        // turns filtering off.
        String cityCode = params.length > 0 ? params[0] : "";
        String keyword = params.length > 1 ? params[1] : null;
        keywordGiven = !TextUtils.isEmpty(keyword);
        SchoolListResult result = new ApiRequest<SchoolListResult>().get(
                ApiUrls.getTeacherSchoolUrl(LoginUserHelper.getToken(), cityCode), new SchoolListResult());
        if (!result.isAvailable()) {
            return null;
        }
        List<PinyinIndexModel> schools = new ArrayList<PinyinIndexModel>();
        for (PinyinIndexModel school : result.schools) {
            // A plain, case-sensitive substring match. Schools without a name are dropped only
            // when a keyword is given.
            if (!keywordGiven || (school.name != null && school.name.contains(keyword))) {
                schools.add(school);
            }
        }
        Collections.sort(schools, new Comparator<PinyinIndexModel>() {
            @Override
            public int compare(PinyinIndexModel a, PinyinIndexModel b) {
                String la = letterOf(a);
                String lb = letterOf(b);
                if (!la.equals(lb)) {
                    // "#" comes after the letters
                    if ("#".equals(la)) {
                        return 1;
                    }
                    if ("#".equals(lb)) {
                        return -1;
                    }
                    return la.compareTo(lb);
                }
                // Within one letter the full pinyin decides. String.valueOf turns a null pinyin
                // into the text "null", so the comparison does not throw.
                return String.valueOf(a.pinyin).compareTo(String.valueOf(b.pinyin));
            }
        });
        List<PinyinIndexModel> list = new ArrayList<PinyinIndexModel>();
        String current = null;
        for (PinyinIndexModel school : schools) {
            String letter = letterOf(school);
            // current starts as null, so the first school always gets a header. After the sort
            // each letter forms one run, so each letter gets exactly one header.
            if (!letter.equals(current)) {
                current = letter;
                PinyinIndexModel header = new PinyinIndexModel();
                header.name = letter;
                header.pinyin = letter;
                sections.add(list.size());
                list.add(header);
            }
            list.add(school);
        }
        return list;
    }

    /**
     * Trims the pinyin and upper-cases its first character. Letters A to Z are returned as they
     * are, and anything else, including an empty or null pinyin, becomes "#"; " beijing" gives
     * "B".
     */
    private static String letterOf(PinyinIndexModel school) {
        String pinyin = school.pinyin == null ? "" : school.pinyin.trim();
        if (pinyin.length() > 0) {
            char c = Character.toUpperCase(pinyin.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    @Override
    protected void onPostExecute(List<PinyinIndexModel> list) {
        if (list == null) {
            callback.onLoadFailed();
            return;
        }
        // searchEmpty is true only when a keyword was given and nothing matched; an empty city
        // without a keyword still reports false.
        callback.onLoadSuccess(list, sections, keywordGiven && list.isEmpty());
    }

    /**
     * The schools under "data": an array, or an object with "list".
     */
    static class SchoolListResult extends BaseResult {

        final List<PinyinIndexModel> schools = new ArrayList<PinyinIndexModel>();

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            if (json == null) {
                return;
            }
            // data may be the array itself or an object holding it under list. With neither, the
            // schools stay empty, and that still counts as success if the base result is
            // available.
            JSONArray array = json.optJSONArray("data");
            if (array == null) {
                JSONObject data = json.optJSONObject("data");
                array = data != null ? data.optJSONArray("list") : null;
            }
            if (array == null) {
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (item != null) {
                    PinyinIndexModel school = new PinyinIndexModel();
                    school.parse(item);
                    schools.add(school);
                }
            }
        }
    }
}
