/*
 * Shows two lists: grade names from regist_grade_names and CLASS_COUNT generated class names.
 * Tapping a grade only records its position. Tapping a class sends the recorded grade's name and
 * the class name to the SelectListener, so the class tap alone completes the pick.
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
import com.cyvorio.teacher.modules.utils.SelectListener;

/**
 * Picker of the grade and the class, shown over the registration step. The grade is picked
 * first; picking a class reports both.
 */
public class SelectClassFragment extends Fragment {

    private SelectListener selectListener;
    /**
     * Position in the grade list, starting at the first entry. It lives in the fragment rather
     * than the view, so a recreated view checks the last chosen grade again.
     */
    private int grade = 0;

    public void setSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Animation ids for whatever code shows and hides this fragment.
     */
    public int getEnterAnim() {
        return R.anim.regist_picker_in;
    }

    public int getExitAnim() {
        return R.anim.regist_picker_out;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_class, container, false);
        final String[] grades = getResources().getStringArray(R.array.regist_grade_names);
        // Class names are built from a format resource with the numbers 1 to CLASS_COUNT.
        final String[] classes = new String[RegistFragment.CLASS_COUNT];
        for (int i = 0; i < classes.length; i++) {
            classes[i] = getString(R.string.regist_class_name, i + 1);
        }
        ListView gradeList = (ListView) view.findViewById(R.id.select_class_grade_list);
        ListView classList = (ListView) view.findViewById(R.id.select_class_list);
        gradeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        gradeList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, grades));
        // Restores the check mark to the remembered grade; the list's own checked state is never
        // read back.
        gradeList.setItemChecked(grade, true);
        gradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                grade = position;
            }
        });
        classList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, classes));
        classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (selectListener != null) {
                    // Names are reported, not positions. RegistFragment later turns the grade name
                    // back into a code by its position in the same array.
                    selectListener.onSelected(grades[grade], classes[position]);
                }
            }
        });
        return view;
    }
}
