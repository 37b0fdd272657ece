/*
 * Shows each section as a row with its name, question count and an icon, and dims rows that lead
 * nowhere. A section is treated as openable when its count is non-zero or it has at least one
 * subsection. Openable rows get the forward icon, darker gray text and a visible count; the others
 * get the "no" icon, lighter gray text and a hidden count.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.OnlineHomeworkSectionsInfo.SectionInfo;
import com.cyvorio.teacher.modules.base.SingleTypeAdapter;

public class HomeworkSectionAdapter extends SingleTypeAdapter<SectionInfo> {

    /**
     * Returned for every position, so a merging parent can keep view recycling separate by type;
     * the group adapter passes the section's type here.
     */
    private int mItemViewType = 0;

    public HomeworkSectionAdapter(Context context, int itemViewType) {
        super(context);
        mItemViewType = itemViewType;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(mContext, R.layout.layout_homework_make_section_section, null);
            holder = new ViewHolder();
            holder.mSectionTxt = (TextView) view.findViewById(R.id.homework_make_section_sectiontxt);
            holder.mSectionIcon = (ImageView) view.findViewById(R.id.homework_make_section_icon);
            holder.mSectionNum = (TextView) view.findViewById(R.id.homework_make_section_sectionnum);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        SectionInfo item = getItem(position);
        holder.mSectionTxt.setText(item.mSectionName);
        // Concatenating an empty string turns the int into text and avoids setText(int), which
        // would treat the count as a resource id.
        holder.mSectionNum.setText(item.mCount+"");
        // Example: a count of 0 with two subsections still takes the openable branch, while a
        // count of 0 with a null or empty subsection list is dimmed.
        if (item.mCount != 0
                || (item.mSubSections != null && item.mSubSections.size() != 0)) {
            holder.mSectionIcon.setImageResource(R.drawable.bt_homework_section_item_icon_next);
            holder.mSectionTxt.setTextColor(Color.parseColor("#808080"));
            holder.mSectionNum.setVisibility(View.VISIBLE);
        } else {
            holder.mSectionIcon.setImageResource(R.drawable.bt_homework_section_item_icon_no);
            holder.mSectionTxt.setTextColor(Color.parseColor("#cacaca"));
            holder.mSectionNum.setVisibility(View.GONE);
        }
        return view;
    }

    private class ViewHolder {
        public TextView mSectionTxt;
        public ImageView mSectionIcon;
        public TextView mSectionNum;

    }

    @Override
    public int getItemViewType(int position) {
        return mItemViewType;
    }
}
