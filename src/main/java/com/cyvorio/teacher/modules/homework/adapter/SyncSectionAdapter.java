/*
 * Lists section items by name, one text row each, and reuses inflated rows through a holder kept
 * in the view's tag.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.SectionInfo;

public class SyncSectionAdapter extends ArrayListAdapter<SectionInfo.SectionItem> {

    public SyncSectionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        SyncSectionViewHolder holder = null;

        // A non-null view is a recycled row whose tag already holds its holder, so inflation and
        // the lookup happen only for new rows.
        if (view != null) {
            holder = (SyncSectionViewHolder) view.getTag();
        } else {
            view = View.inflate(context, R.layout.layout_syncsection_item, null);
            holder = new SyncSectionViewHolder();
            holder.chapterNameText = (TextView) view.findViewById(R.id.chapther_name);
            view.setTag(holder);
        }

        SectionInfo.SectionItem item = getItem(position);
        // Only the section name is bound; each rebind overwrites whatever name a recycled row
        // showed before.
        holder.chapterNameText.setText(item.sectionName);

        return view;
    }

    class SyncSectionViewHolder {
        public TextView chapterNameText;
    }
}
