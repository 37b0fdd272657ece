/*
 * Binds each question group to a plain row with its title and a line giving question count and
 * reference count; there is no divider. The recommend screen uses it for its grouped list section,
 * where a tap opens the tapped group.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.QuestionGroup;

public class HotKnowledgeAdapter extends ArrayListAdapter<QuestionGroup>{

    public HotKnowledgeAdapter(Context context) {
        super(context);
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        HotKnowledgeHolder hotKnowledgeHolder = null;
        if(convertView==null){
            convertView = View.inflate(context, R.layout.layout_hotknowledge_item, null);
            hotKnowledgeHolder = new HotKnowledgeHolder();
            hotKnowledgeHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            hotKnowledgeHolder.countView = (TextView) convertView.findViewById(R.id.questioncout_and_hot);
            
            convertView.setTag(hotKnowledgeHolder);
        }else{
            hotKnowledgeHolder = (HotKnowledgeHolder) convertView.getTag();
        }
        
        QuestionGroup data = getItem(position);
        
        hotKnowledgeHolder.titleView.setText(data.title);
        // questionCount 8 and hotCount 15 give "共8题  15人参考".
        hotKnowledgeHolder.countView.setText("共" + data.questionCount +"题  " + data.hotCount +"人参考");
        
        return convertView;
    }
    
    /**
     * Holds the two text views found at inflation, so recycled rows skip the lookups.
     */
    class HotKnowledgeHolder{
        public TextView titleView;
        public TextView countView;
    }
    
}
