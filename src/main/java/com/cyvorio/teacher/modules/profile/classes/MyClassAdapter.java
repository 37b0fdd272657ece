/*
 * Renders each class of the teacher's class list as one row, filling one recycled row view per
 * position from a ClassInfoItem. The row shows the grade name followed by the class name, a code
 * line, and a status label that appears only for two transfer states.
 */
package com.cyvorio.teacher.modules.profile.classes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.modules.base.SingleTypeAdapter;
import com.cyvorio.teacher.modules.common.QuestionTypes;

/**
 * My classes: grade and name, class code, and the transfer state.
 */
class MyClassAdapter extends SingleTypeAdapter<ClassInfoItem> {

    private MyClassFragment fragment;

    MyClassAdapter(MyClassFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every field below must be set or hidden on every
        // call, or values from another class would remain.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_my_class_item, null);
        }
        ClassInfoItem info = getItem(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.my_class_item_name);
        TextView codeView = (TextView) convertView.findViewById(R.id.my_class_item_code);
        TextView statusView = (TextView) convertView.findViewById(R.id.my_class_item_status);
        // A null grade or class name becomes an empty string, so a class with neither shows a
        // blank name rather than "null".
        String grade = info.grade == null ? "" : QuestionTypes.getGradeName(info.grade);
        nameView.setText(grade + (info.className == null ? "" : info.className));
        // The group number wins over the class code; for example, a null groupNo and a classCode
        // of "A1" show the prefix followed by "A1".
        codeView.setText("班群号：" + (info.groupNo != null ? info.groupNo : info.classCode == null ? "" : info.classCode));
        // Status 1 shows the in-transfer label and 2 the awaiting-acceptance label; any other
        // value hides the view so it takes no space.
        if (info.transferStatus == 1) {
            statusView.setText("转移中");
            statusView.setVisibility(View.VISIBLE);
        } else if (info.transferStatus == 2) {
            statusView.setText("待接收");
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
