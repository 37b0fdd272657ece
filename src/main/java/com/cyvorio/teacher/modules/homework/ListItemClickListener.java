/*
 * Handles taps on the question bank's section list. Without a chosen textbook, the outer
 * fragment's setting dialog is shown instead. Otherwise a section item opens
 * HomeworkWebListFragment with its id, its title, the stored assist value and choose type 0.
 */
package com.cyvorio.teacher.modules.homework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.cyvorio.teacher.base.bean.SectionInfo;
import com.cyvorio.teacher.base.util.PreferenceUtils;

/**
 * Without a textbook the setting dialog opens; otherwise the section's questions.
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {

    private QuestionBankFragment outer;

    ListItemClickListener(QuestionBankFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (TextUtils.isEmpty(outer.textbookValue)) {
            QuestionBankFragment.callShowSettingDialog(outer);
            return;
        }
        Object item = parent.getItemAtPosition(position);
        // Rows whose item isn't a SectionItem, and taps after the fragment has lost its activity,
        // are ignored.
        if (!(item instanceof SectionInfo.SectionItem) || outer.getActivity() == null) {
            return;
        }
        SectionInfo.SectionItem section = (SectionInfo.SectionItem) item;
        Bundle args = new Bundle();
        args.putInt("mChooseType", 0);
        args.putString("assistId", PreferenceUtils.getString("assistValue"));
        // A section without a sectionId falls back to knowId, and one without a sectionName falls
        // back to name.
        args.putString("sectionId", TextUtils.isEmpty(section.sectionId) ? section.knowId : section.sectionId);
        args.putString("title", TextUtils.isEmpty(section.sectionName) ? section.name : section.sectionName);
        outer.navigateTo((HomeworkWebListFragment) Fragment.instantiate(outer.getActivity(),
                HomeworkWebListFragment.class.getName(), args));
    }
}
