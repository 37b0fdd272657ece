/*
 * Binds each question group to a row with its title, a line giving question and reference counts,
 * and a vertical divider that is hidden on every second item. Recycled rows are reused through a
 * holder stored in the view's tag.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.QuestionGroup;

public class HighlightAdapter extends ArrayListAdapter<QuestionGroup>{

    public HighlightAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        HighlightHolder highLightHolder = null;
        if(convertView==null){
            convertView = View.inflate(context, R.layout.layout_highlight_item, null);
            highLightHolder = new HighlightHolder();
            highLightHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            highLightHolder.countView = (TextView) convertView.findViewById(R.id.questioncout_and_hot);
            highLightHolder.dividerView = convertView.findViewById(R.id.vertical_divider);
            convertView.setTag(highLightHolder);
        }else{
            highLightHolder = (HighlightHolder) convertView.getTag();
        }
        
        QuestionGroup data = getItem(position);
        
        highLightHolder.titleView.setText(data.title);
        // With questionCount 12 and hotCount 30 the line reads "共12题  30人参考", with two spaces
        // between the parts.
        highLightHolder.countView.setText("共" + data.questionCount +"题  " + data.hotCount +"人参考");
        // Positions 1, 3, 5... hide the divider. The others set it back to visible, since a
        // recycled row may have had it hidden.
        if((position+1)%2==0){
            highLightHolder.dividerView.setVisibility(View.GONE);
        }else{
            highLightHolder.dividerView.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    }
    
    class HighlightHolder{
        public TextView titleView;
        public TextView countView;
        
        public View dividerView;
    }
    
    
}
