/*
 * Lists the sections from the MainBankConfig passed under "sectioninfo", marking the one whose id
 * matches the section id saved in preferences. Tapping a row saves its id, redraws the list and
 * then tells the listener. An empty view appears when there are no sections.
 */
package com.cyvorio.teacher.modules.homework;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.MainBankConfig;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;

import java.util.List;

/**
 * Description:选择章节页面
 */
public class SelectSectionFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    
    private ListView listView;
    
    private List<MainBankConfig.SectionInfo> sections;
    
    private SectionAdapter adapter;
    
    /**
     * Loaded from preferences with "" as the default; an empty id marks no row.
     */
    private String selectedSectionId;
    
    /**
     * Called after the chosen id has been saved and the list redrawn.
     */
    public interface OnSectionSelectListener {
        void onSectionSelected(MainBankConfig.SectionInfo section);
    }
    
    private OnSectionSelectListener sectionListener;
    
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        
        // Needs arguments to be present; a missing config leaves sections null, which leads to the
        // empty message.
        MainBankConfig bankConfig = (MainBankConfig) getArguments().getSerializable("sectioninfo");
        if (bankConfig != null)
            sections = bankConfig.sections;
        selectedSectionId = PreferenceUtils.getString("tiku_preview_package_section_id", "");
    }
    
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_section_list, null);
    }
    
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("选择章节");
        listView = (ListView) view.findViewById(R.id.select_list);
        adapter = new SectionAdapter(getActivity());
        listView.setAdapter(adapter);
        
        if (sections != null && sections.size() > 0) {
            adapter.addItems(sections);
        } else {
            getUIFragmentHelper().getEmptyView().showEmpty("没有章节可以选择");
        }
        
    }

    public void setOnSectionSelectListener(OnSectionSelectListener sectionListener) {
        this.sectionListener = sectionListener;
    }
    
    /**
     * Caches a row's child views on its tag so recycled rows skip findViewById.
     */
    class SectionViewHolder {
        public RelativeLayout itemLayout;
        public TextView nameView;
        public ImageView selectIcon;
    }
    
    class SectionAdapter extends ArrayListAdapter<MainBankConfig.SectionInfo> {
        
        public SectionAdapter(Context context) {
            super(context);
        }
        
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            SectionViewHolder holder = null;
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.layout_section_list_item, null);
                holder = new SectionViewHolder();
                holder.itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
                holder.nameView = (TextView) view.findViewById(R.id.item_name);
                holder.selectIcon = (ImageView) view.findViewById(R.id.item_select);
                view.setTag(holder);
            } else {
                holder = (SectionViewHolder) view.getTag();
            }
            
            final MainBankConfig.SectionInfo section = this.getItem(position);
            holder.nameView.setText(section.sectionName);
            if (!TextUtils.isEmpty(selectedSectionId) && section.sectionId.equals(selectedSectionId)) {
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(getResources().getColor(R.color.color_main_app));
            } else {
                holder.selectIcon.setVisibility(View.GONE);
                holder.nameView.setTextColor(getResources().getColor(R.color.color_text_main));
            }
            
            // The listener is set on every bind, since a recycled row can hold a different
            // section.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving before notifyDataSetChanged makes the redraw mark the new row; the
                    // listener is called last.
                    selectedSectionId = section.sectionId;
                    PreferenceUtils.putString("tiku_preview_package_section_id", selectedSectionId);
                    SectionAdapter.this.notifyDataSetChanged();
                    if (sectionListener != null) {
                        sectionListener.onSectionSelected(section);
                    }
                }
            });
            
            return view;
        }
    }
}
