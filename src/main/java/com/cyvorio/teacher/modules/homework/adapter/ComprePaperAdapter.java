/*
 * Binds each paper item to a row that shows its title and a vertical divider, and reuses recycled
 * rows through a holder stored in the view's tag. The divider shows on even positions and is
 * hidden on odd ones, so in a two-column grid, like the one the recommend screen builds, only the
 * left item of each pair draws it.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.PaperGroup;

public class ComprePaperAdapter extends ArrayListAdapter<PaperGroup.PaperGroupItem>{
    
    public ComprePaperAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComprePaperHolder comprePaperHolder = null;
        if(convertView==null){
            convertView = View.inflate(context, R.layout.layout_compre_paper_item, null);
            comprePaperHolder = new ComprePaperHolder();
            comprePaperHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            comprePaperHolder.dividerView = convertView.findViewById(R.id.vertical_divider);
            convertView.setTag(comprePaperHolder);
        }else{
            comprePaperHolder = (ComprePaperHolder) convertView.getTag();
        }
        
        PaperGroup.PaperGroupItem data = getItem(position);
        
        comprePaperHolder.titleView.setText(data.title);
        // (position+1)%2==0 holds for positions 1, 3, 5..., the second item of each pair, and
        // those items lose the divider.
        if((position+1)%2==0){
            comprePaperHolder.dividerView.setVisibility(View.GONE);
        }else{
            comprePaperHolder.dividerView.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    }
    
    class ComprePaperHolder{
        public TextView titleView;
        
        public View dividerView;
    }
}
