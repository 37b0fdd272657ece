package com.cyvorio.teacher.modules.login.searchschool;

import com.cyvorio.teacher.base.bean.PinyinIndexModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of SchoolSearchTask, on the UI thread.
 */
public interface SchoolSearchCallback {

    /**
     * @param schools      the schools by pinyin, each letter preceded by a header entry (id null,
     *                     name the letter)
     * @param sections     the positions of the header entries in schools
     * @param searchEmpty  true when a keyword was given and matched nothing
     */
    void onLoadSuccess(List<PinyinIndexModel> schools, ArrayList<Integer> sections, boolean searchEmpty);

    void onLoadFailed();
}
