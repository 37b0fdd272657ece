/*
 * Renders one list row for each item of a mixed list, choosing which fields to fill by the item's
 * runtime type. The sortType field is shared state read on every getView call, so after
 * setSortType the list must be redrawn before rows change. StudentItem rows show an avatar loaded
 * through ImageLoader and a value built by studentValue. StuData rows hide the avatar and show a
 * student number or score, plus optional content from the report.
 */
package com.cyvorio.teacher.modules.students.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.StudentItem;
import com.cyvorio.teacher.base.bean.StudentList;
import com.cyvorio.teacher.modules.base.SingleTypeAdapter;
import com.cyvorio.teacher.modules.common.TimeUtils;
import com.cyvorio.teacher.widgets.DefaultImageOptions;

/**
 * Student rows of a class: a class-group student (StudentItem) or a roster entry
 * (StudentList.StuData). The right-hand value follows the sort type.
 */
public class StudentListAdapter extends SingleTypeAdapter<Object> {

    /**
     * Defaults to 0, for which studentValue returns an empty string and StuData rows show the
     * student number.
     */
    private int sortType;

    public StudentListAdapter(Context context) {
        super(context);
    }

    /**
     * StudentItem rows: 1 latest accuracy, 2 latest submit time, 3 30-day accuracy.
     * StuData rows: 1 name, 2 student number, 3 score.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each branch sets the avatar and xuanxun visibility explicitly;
        // otherwise a reused row would keep the other item type's state.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_student_list_row, null);
        }
        ImageView headView = (ImageView) convertView.findViewById(R.id.student_row_head);
        TextView nameView = (TextView) convertView.findViewById(R.id.student_row_name);
        TextView valueView = (TextView) convertView.findViewById(R.id.student_row_value);
        TextView xuanxunView = (TextView) convertView.findViewById(R.id.xuanxun);
        Object item = getItem(position);
        if (item instanceof StudentItem) {
            StudentItem student = (StudentItem) item;
            headView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(student.headPhoto, headView,
                    R.drawable.bt_message_default_head, new DefaultImageOptions());
            nameView.setText(student.studentName);
            valueView.setText(studentValue(student));
            xuanxunView.setVisibility(View.GONE);
            // The tag is set even while the view is hidden, so code reading it finds the same
            // value for both row types.
            xuanxunView.setTag(1);
        } else if (item instanceof StudentList.StuData) {
            StudentList.StuData data = (StudentList.StuData) item;
            headView.setVisibility(View.GONE);
            nameView.setText(data.name);
            if (sortType == 3) {
                // A score of 85 shows as 85 with the suffix appended; a missing report shows a
                // dash.
                valueView.setText(data.report == null ? "-" : data.report.score + "分");
            } else {
                valueView.setText(TextUtils.isEmpty(data.studentNumber) ? "" : data.studentNumber);
            }
            // Only content index 0 is read; when it is empty the view is hidden so the row
            // collapses.
            String content = data.report == null ? "" : data.report.getContent(0);
            xuanxunView.setText(content);
            xuanxunView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            // The first choice; StudentListFragment reads it as a 1-based index.
            xuanxunView.setTag(1);
        }
        return convertView;
    }

    private String studentValue(StudentItem student) {
        switch (sortType) {
            case 1:
                // Rates are fractions cut down, not rounded: 0.876 becomes (int) 87.6 = 87, shown
                // as 87%. A negative rate means no data and shows a dash.
                return student.rightRate < 0 ? "-" : (int) (student.rightRate * 100) + "%";
            case 2:
                // A non-positive time shows the fixed not-submitted text; otherwise the current
                // millisecond clock is divided by 1000 so both times reach TimeUtils in seconds.
                return student.submitTime <= 0 ? "未提交"
                        : TimeUtils.formatTime(student.submitTime, System.currentTimeMillis() / 1000);
            case 3:
                return student.monthRate < 0 ? "-" : (int) (student.monthRate * 100) + "%";
            // Covers the default 0 and any unknown sort type.
            default:
                return "";
        }
    }
}
