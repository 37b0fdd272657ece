/*
 * Binds each submitting student to a row of layout_studentlist_item showing avatar and user name,
 * caching both views in a private holder on the view's tag so recycled rows skip the lookups.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.HomeworkSubmitResult;
import com.cyvorio.teacher.widgets.DefaultImageOptions;

public class StudentListAdapter extends ArrayListAdapter<HomeworkSubmitResult.StudentInfo> {

    public StudentListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StudentItemHolder itemHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_studentlist_item, null);
            itemHolder = new StudentItemHolder();
            itemHolder.avatar = (ImageView)convertView.findViewById(R.id.studentlist_item_studenticon);
            itemHolder.name = (TextView)convertView.findViewById(R.id.studentlist_item_studentname);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (StudentItemHolder) convertView.getTag();
        }

        HomeworkSubmitResult.StudentInfo studentInfo = getItem(position);
        // The avatar is requested by headPhoto through the shared ImageLoader instance, passing
        // R.drawable.default_img and a fresh DefaultImageOptions; since rows are recycled, each
        // bind issues a new request for the same ImageView.
        ImageLoader.getInstance().displayImage(studentInfo.headPhoto, itemHolder.avatar, R.drawable.default_img, new DefaultImageOptions());
        // Set on every bind so a recycled row never shows the previous student's name.
        itemHolder.name.setText(studentInfo.userName);

        return convertView;
    }

    private class StudentItemHolder {

        public ImageView avatar;

        public TextView name;

    }
}
