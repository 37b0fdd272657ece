/*
 * Shows the detail of one composition comment label: how many students received it, what share of
 * the class that is, the label text with an icon and color chosen by label type, and a grid of
 * those students. onCreateViewImpl reads the homework and the label from the arguments and
 * inflates the layout. onViewCreatedImpl then fills the views from those two fields, so it depends
 * on that order.
 */
package com.cyvorio.teacher.modules.homework;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.LabelItemBean;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.modules.homework.adapter.CompositionTagAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;

@SuppressWarnings("deprecation")
public class CompositionLabelDetailFragment extends BaseUIFragment {

    private HomeworkItem homeworkItem;
    private LabelItemBean tagItem;
    private TextView countText;
    private TextView percentText;
    private ImageView statusIcon;
    private TextView statusText;
    private GridView gridView;
    private CompositionTagAdapter tagAdapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setLoadingEnabled(true);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        countText = (TextView) view.findViewById(R.id.layout_composition_label_detail_item_count);
        percentText = (TextView) view.findViewById(R.id.layout_composition_label_detail_item_percent);
        statusIcon = (ImageView) view.findViewById(R.id.layout_composition_label_detail_item_icon);
        statusText = (TextView) view.findViewById(R.id.layout_composition_label_detail_item_status);

        // The empty-string prefix turns the int into text, so setText does not treat it as a
        // resource id.
        countText.setText("" + tagItem.count);
        // Multiplies before dividing, so integer division truncates only the final percent. With a
        // count of 7 and a studentCount of 30, 700 / 30 gives 23, shown as "23%".
        percentText.setText((tagItem.count * 100 / homeworkItem.studentCount) + "%");
        statusText.setText(tagItem.content);
        // Type 0 gets one icon and text color; every other type value gets the other pair.
        if (tagItem.type == 0) {
            statusIcon.setImageResource(2130837828);
            statusText.setTextColor(0xFF22CD7F);
        } else {
            statusIcon.setImageResource(2130837827);
            statusText.setTextColor(0xFFFE6461);
        }

        gridView = (GridView) view.findViewById(R.id.layout_composition_label_detail_student_list);
        tagAdapter = new CompositionTagAdapter(getActivity());
        // The grid shows the students carried by the label itself; nothing more is loaded.
        tagAdapter.setItems(tagItem.studentList);
        gridView.setAdapter(tagAdapter);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("作业概览");
        // Arguments must carry "homeworkItem" and "tagItem". onViewCreatedImpl reads both fields.
        homeworkItem = (HomeworkItem) getArguments().getSerializable("homeworkItem");
        tagItem = (LabelItemBean) getArguments().getSerializable("tagItem");
        return View.inflate(getActivity(), 2130903129, null);
    }
}
