/*
 * Binds each question group to a row with its title, teacher name, school name and a reference
 * count, and reuses recycled rows through a holder stored in the view's tag. A vertical divider is
 * drawn on every item except every third one.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.QuestionGroup;

public class FamousTeacherAdapter extends ArrayListAdapter<QuestionGroup>{

    public FamousTeacherAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FamousTeacherHolder famousTeacherHolder = null;
        if(convertView == null){
            famousTeacherHolder = new FamousTeacherHolder();
            convertView = View.inflate(context, R.layout.layout_famousteacher_homework_item, null);
            famousTeacherHolder.titleView = (TextView) convertView.findViewById(R.id.homework_title);
            famousTeacherHolder.teacherNameView = (TextView) convertView.findViewById(R.id.teacher_name);
            famousTeacherHolder.schoolNameView = (TextView) convertView.findViewById(R.id.school_name);
            famousTeacherHolder.hotView = (TextView) convertView.findViewById(R.id.hot);
            famousTeacherHolder.dividerView = convertView.findViewById(R.id.vertical_divider);
            convertView.setTag(famousTeacherHolder);
        }else{
            famousTeacherHolder = (FamousTeacherHolder) convertView.getTag();
        }
        
        QuestionGroup data = getItem(position);
        
        famousTeacherHolder.titleView.setText(data.title);
        famousTeacherHolder.teacherNameView.setText(data.teacherName);
        famousTeacherHolder.schoolNameView.setText(data.schoolName);
        // A fixed suffix follows the count, so hotCount 120 reads "120人参考".
        famousTeacherHolder.hotView.setText(data.hotCount+"人参考");
        // (position+1)%3==0 holds for positions 2, 5, 8..., which hide the divider. The visible
        // branch is needed because a recycled row may carry a hidden divider.
        if((position+1)%3==0){
            famousTeacherHolder.dividerView.setVisibility(View.GONE);
        }else{
            famousTeacherHolder.dividerView.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    }
    
    /**
     * Caches the views found at inflation, so findViewById runs only when a row is first created.
     */
    private class FamousTeacherHolder{
        public TextView titleView;
        public TextView teacherNameView;
        public TextView schoolNameView;
        public TextView hotView;
        
        public View dividerView;
    }
}
