/*
 * Shows a stage list and a subject list, both from resources. Tapping a stage only records its
 * position. Tapping a subject sends the recorded stage and the tapped subject to the listener,
 * each as a code together with its display name.
 */
package com.cyvorio.teacher.modules.login.regist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyvorio.teacher.R;

/**
 * Picker of the stage (学段) and the subject, shown over the registration step.
 */
public class SelectSubjectFragment extends Fragment {

    /**
     * Receives codes and names together: the SchoolClickListener stores the codes in RegistInfo
     * and writes the names into the form.
     */
    public interface OnSubjectSelectedListener {
        void onSubjectSelected(String gradePart, String gradePartName, String subject, String subjectName);
    }

    private OnSubjectSelectedListener listener;
    /**
     * Position in the stage list, starting at the first entry. It survives view recreation, so the
     * picker reopens with the last stage checked.
     */
    private int stage = 0;

    public void setOnSubjectSelectedListener(OnSubjectSelectedListener listener) {
        this.listener = listener;
    }

    public int getEnterAnim() {
        return R.anim.regist_picker_in;
    }

    public int getExitAnim() {
        return R.anim.regist_picker_out;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_subject, container, false);
        final String[] stages = getResources().getStringArray(R.array.regist_stage_names);
        // Codes are matched to names by position, so each code array must line up with its names
        // array and be at least as long.
        final String[] stageCodes = getResources().getStringArray(R.array.regist_stage_codes);
        final String[] subjects = getResources().getStringArray(R.array.regist_subject_names);
        final String[] subjectCodes = getResources().getStringArray(R.array.regist_subject_codes);
        final ListView stageList = (ListView) view.findViewById(R.id.select_subject_stage_list);
        ListView subjectList = (ListView) view.findViewById(R.id.select_subject_list);
        stageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        stageList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, stages));
        stageList.setItemChecked(stage, true);
        stageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                stage = position;
            }
        });
        subjectList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, subjects));
        subjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (listener != null) {
                    // The stage comes from the remembered position rather than from the list's
                    // checked item, so a subject tapped before any stage tap is reported with the
                    // first stage.
                    listener.onSubjectSelected(stageCodes[stage], stages[stage], subjectCodes[position],
                            subjects[position]);
                }
            }
        });
        return view;
    }
}
