/*
 * Shows section names in a list and marks the one that the parent HomeworkSectionGroupAdapter
 * reports as selected; every row reports the view type given at construction.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.OnlineHomeworkSectionsInfo;
import com.cyvorio.teacher.modules.base.SingleTypeAdapter;

public class HomeworkKnowledgeAdapter extends SingleTypeAdapter<OnlineHomeworkSectionsInfo.SectionInfo> {

    /**
     * Source of the current selection; when it is null, the selection mark keeps whatever
     * visibility the view already has.
     */
    private HomeworkSectionGroupAdapter mParentAdapter;
    /**
     * View type given at construction and reported for every position.
     */
    private int mItemViewType = 0;

    public HomeworkKnowledgeAdapter(Context context, HomeworkSectionGroupAdapter parent, int itemViewType) {
        super(context);
        this.mItemViewType = itemViewType;
        this.mParentAdapter = parent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_homework_make_section_knowledge, null);
            holder = new ViewHolder();
            holder.mSelectMarkView = convertView.findViewById(R.id.homework_make_section_knowledge_selectmark);
            holder.mSectionTxt = (TextView) convertView.findViewById(R.id.homework_make_section_sectiontxt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OnlineHomeworkSectionsInfo.SectionInfo item = this.getItem(position);
        holder.mSectionTxt.setText(item.mSectionName);

        if (this.mParentAdapter != null) {
            // Compares by reference, so only the same SectionInfo object counts as selected, not
            // an equal copy.
            if (item == mParentAdapter.getSelectSection()) {
                holder.mSelectMarkView.setVisibility(View.VISIBLE);
            } else {
                holder.mSelectMarkView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Returns the constructor's value for every position, so all rows of this adapter share one
     * view type.
     */
    @Override
    public int getItemViewType(int position) {
        return this.mItemViewType;
    }

    private class ViewHolder {
        public View mSelectMarkView;
        public TextView mSectionTxt;
    }
}
