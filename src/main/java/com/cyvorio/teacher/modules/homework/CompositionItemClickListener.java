/*
 * Opens CompositionLabelDetailFragment for the label tapped in CompositionLabelFragment's list. It
 * passes the label as "tagItem" and the homework from the host's own arguments as "homeworkItem".
 */
package com.cyvorio.teacher.modules.homework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.cyvorio.teacher.base.bean.LabelItemBean;

/**
 * Opens the students given the tapped label.
 */
class CompositionItemClickListener implements AdapterView.OnItemClickListener {

    private CompositionLabelFragment outer;

    CompositionItemClickListener(CompositionLabelFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LabelItemBean label = outer.adapter.getItem(position);
        // Does nothing when the adapter has no item at the position or the fragment has no
        // activity.
        if (label == null || outer.getActivity() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The homework is taken from the host's arguments, so the detail screen sees the homework
        // the label list was opened with.
        bundle.putSerializable("homeworkItem", outer.getArguments().getSerializable("homeworkItem"));
        bundle.putSerializable("tagItem", label);
        outer.navigateTo((CompositionLabelDetailFragment) Fragment.instantiate(outer.getActivity(),
                CompositionLabelDetailFragment.class.getName(), bundle));
    }
}
