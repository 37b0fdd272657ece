/*
 * Builds the recommendation screen as a merged list of three one-row sections that all read the
 * same recommended content: a grid of papers, a list of knowledge-point sections and a list of
 * grouped question sets. setData replaces the sections whenever a new result arrives and keeps its
 * content for the click handlers. Each section row inflates one shared layout and shows or hides
 * its title bar, grid, list, divider, empty notice and more link to fit its type. It then wires
 * taps to open the matching fragment through the host's navigateTo, with the arguments in a
 * Bundle.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.MergeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.PaperGroup;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.bean.SectionInfo;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.homework.RecommendMoreListFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignKnowledgeTypeFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignPaperFragment;
import com.cyvorio.teacher.modules.homework.assign.PackageWebListFragment;

public class RecommendAdapter extends MergeAdapter{
    
    /**
     * Four view types are declared, but every row reports type 3. The list therefore treats all
     * three sections as one kind and may hand a row built for one section to another, so getView
     * resets each part's visibility on every bind.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }
    
    @Override
    public int getItemViewType(int position) {
        return 3;
    }

    /**
     * The host fragment supplies the activity for inflating views and instantiating fragments, and
     * it handles navigation.
     */
    private BaseUIFragment fragment;

    /**
     * Holds the content from the last setData call. The knowledge-point click handler reads its
     * section list and showType from here when tapped.
     */
    private PaperGroup.RecommendContent currentData;
    
    public RecommendAdapter(BaseUIFragment fragment){
        this.fragment = fragment; 
    }
    
    /**
     * Clears earlier sections, then adds one section adapter per type, each wrapping the same
     * content, and refreshes. The result's content is read directly, so result must not be null.
     */
    public void setData(PaperGroup result){
        clear();
        currentData = result.content;
        addAdapter(0, new RecommendSectionAdapter(result.content,3));
        addAdapter(1, new RecommendSectionAdapter(result.content,38));
        addAdapter(2, new RecommendSectionAdapter(result.content,9));
        notifyDataSetChanged();
    }
    
    /**
     * Shows one row for one section type. getView compares the type with 3, 38 and 9; any other
     * value leaves the row with only its empty and more views hidden.
     */
    class RecommendSectionAdapter extends BaseAdapter{

        /**
         * The constructor replaces this default instance, so sectionData is the content that
         * setData passed in.
         */
        private PaperGroup.RecommendContent sectionData = new PaperGroup.RecommendContent();
        
        private int sectionType ;
        
        public RecommendSectionAdapter(PaperGroup.RecommendContent result,int type){
            this.sectionData = result;
            this.sectionType = type;
        }
        
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return sectionData;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            RecommendHolder recommendHolder = null;
            if(convertView==null){
                convertView = View.inflate(fragment.getActivity(), R.layout.layout_recommend_item, null);
                recommendHolder = new RecommendHolder();
                recommendHolder.iconView = (ImageView) convertView.findViewById(R.id.icon_title);
                recommendHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                recommendHolder.dividerView = convertView.findViewById(R.id.divider_line);
                recommendHolder.paperGrid = (GridView) convertView.findViewById(R.id.common_gridview);
                recommendHolder.sectionList = (ListView) convertView.findViewById(R.id.common_listview);
                recommendHolder.moreView = convertView.findViewById(R.id.more_active);
                recommendHolder.emptyView = (RelativeLayout) convertView.findViewById(R.id.empty_view);
                recommendHolder.emptyDescView = (TextView) convertView.findViewById(R.id.empty_desc);
                recommendHolder.titleLayout = convertView.findViewById(R.id.title_layout);
                
                convertView.setTag(recommendHolder);
            }else{
                recommendHolder = (RecommendHolder) convertView.getTag();
            }
            
            final PaperGroup.RecommendContent data = (PaperGroup.RecommendContent) getItem(position);
            // Hidden up front because only some branches show these two views, and the row may be
            // recycled from a section that did.
            recommendHolder.emptyView.setVisibility(View.GONE);
            recommendHolder.moreView.setVisibility(View.GONE);
            
            if(sectionType==3){
                //试卷
                recommendHolder.sectionList.setVisibility(View.GONE);
                // An empty paper list collapses the row by hiding its title bar, grid and divider.
                if(data.paperList.size()==0){
                    recommendHolder.titleLayout.setVisibility(View.GONE);
                    recommendHolder.paperGrid.setVisibility(View.GONE);
                    recommendHolder.dividerView.setVisibility(View.GONE);
                }else{
                    recommendHolder.titleLayout.setVisibility(View.VISIBLE);
                    recommendHolder.paperGrid.setVisibility(View.VISIBLE);
                    recommendHolder.dividerView.setVisibility(View.VISIBLE);
                    recommendHolder.titleView.setText("试卷");
                    // A new ComprePaperAdapter is built on every bind and shown in two columns,
                    // which matches it hiding the divider on odd positions.
                    ComprePaperAdapter adapter = new ComprePaperAdapter(fragment.getActivity());
                    adapter.setItems(data.paperList);
                    recommendHolder.paperGrid.setNumColumns(2);
                    recommendHolder.paperGrid.setAdapter(adapter);
                    recommendHolder.iconView.setImageResource(R.drawable.icon_compre_paper);
                    //跳转系统组卷
                    recommendHolder.paperGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The item is read back from the grid's own adapter, not from the list
                            // captured at bind time.
                            ComprePaperAdapter adapter = (ComprePaperAdapter) parent.getAdapter();
                            PaperGroup.PaperGroupItem paperGroupItem = adapter.getItem(position);
                            
                            Bundle args = new Bundle();
                            args.putSerializable("paperGroupItem", paperGroupItem);
                            
                            // The local name fragment shadows the field, so the field is reached
                            // as RecommendAdapter.this.fragment. The tapped PaperGroupItem is
                            // passed under the key paperGroupItem.
                            AssignPaperFragment fragment = (AssignPaperFragment) Fragment.instantiate(RecommendAdapter.this.fragment.getActivity(), AssignPaperFragment.class.getName(), args);
                            RecommendAdapter.this.fragment.navigateTo(fragment);
                            
                        }
                    });
                }
                
            }else if(sectionType==38){
                //同步知识点
                recommendHolder.titleLayout.setVisibility(View.VISIBLE);
                recommendHolder.paperGrid.setVisibility(View.GONE);
                recommendHolder.titleView.setText(data.sectionInfo.title);
                recommendHolder.iconView.setImageResource(R.drawable.icon_compre_know);
                // Exactly one section that is locked shows the empty notice with a fixed message
                // instead of a list. Two or more sections, or a single unlocked one, show the list
                // even if some are locked.
                if (data.sectionInfo.sections.size()==1 && data.sectionInfo.sections.get(0).locked==true) {
                    recommendHolder.emptyView.setVisibility(View.VISIBLE);
                    recommendHolder.emptyDescView.setText("该教材暂无数据，努力建设中");
                    recommendHolder.sectionList.setVisibility(View.GONE);
                    recommendHolder.dividerView.setVisibility(View.VISIBLE);
                }else{
                    final SyncSectionAdapter adapter = new SyncSectionAdapter(fragment.getActivity());
                    adapter.setItems(data.sectionInfo.sections);
                    recommendHolder.sectionList.setVisibility(View.VISIBLE);
                    // The divider is hidden while the list shows and shown together with the empty
                    // notice.
                    recommendHolder.dividerView.setVisibility(View.GONE);
                    recommendHolder.sectionList.setAdapter(adapter);
                    
                    //选取知识点
                    recommendHolder.sectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SectionInfo.SectionItem item = ((SyncSectionAdapter)parent.getAdapter()).getItem(position);
                            
                            EventLogger.logEvent("b_open_knowledge_point", null);
                            try {
                                // The new SectionInfo carries only the section list from
                                // currentData; showType is passed separately as an int.
                                SectionInfo sectionInfo = new SectionInfo();
                                sectionInfo.sections = currentData.sectionInfo.sections;
                                
                                Bundle args = new Bundle();
                                args.putString("section_id", item.sectionId);
                                args.putString("section_name", item.sectionName);
                                args.putSerializable("section_info", sectionInfo);
                                args.putString("title", item.sectionName);
                                args.putInt("question_count", item.questionCount);
                                args.putInt("type", 2);
                                //添加当前所在的知识点
                                args.putSerializable("current_section",item);
                                // showType must parse as an int. If it doesn't, the exception is
                                // caught below and no navigation happens.
                                args.putInt("showType", Integer.parseInt(currentData.sectionInfo.showType));
                                AssignKnowledgeTypeFragment assignKnowledgeTypeFragment = (AssignKnowledgeTypeFragment) Fragment.instantiate(fragment.getActivity(),
                                                AssignKnowledgeTypeFragment.class.getName(), args);
                                fragment.navigateTo(assignKnowledgeTypeFragment);
                            } catch (Exception e) {
                                // Any failure while building the arguments or navigating is
                                // printed, and the tap is dropped.
                                e.printStackTrace();
                            }
                            
                        }
                    });
                }
            }else if(sectionType==9){
                //分组List
                recommendHolder.paperGrid.setVisibility(View.GONE);
                recommendHolder.dividerView.setVisibility(View.GONE);
                // An empty group list hides the title bar and the list.
                if(data.groupInfo.groupItems.size()==0){
                    recommendHolder.titleLayout.setVisibility(View.GONE);
                    recommendHolder.sectionList.setVisibility(View.GONE);
                }else{
                    recommendHolder.titleLayout.setVisibility(View.VISIBLE);
                    recommendHolder.moreView.setVisibility(View.VISIBLE);
                    
                    //更多查看 
                    recommendHolder.moreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // groupType is parsed with no catch around it, so it must hold an
                            // integer.
                            int grouptype = Integer.parseInt(data.groupInfo.groupType);
                            Bundle args = new Bundle();
                            args.putInt("grouptype", grouptype);
                            args.putString("groupName", data.groupInfo.groupName);
                            // The publisher and book values are read from preferences when tapped,
                            // so they reflect the settings at that moment, not at bind time.
                            args.putString("teachingId", PreferenceUtils.getString("publisherValue"));
                            args.putString("jiaocaiId", PreferenceUtils.getString("requirebookValue"));
                            
                            RecommendMoreListFragment fragment = (RecommendMoreListFragment) RecommendMoreListFragment.newFragment(RecommendAdapter.this.fragment.getActivity(), RecommendMoreListFragment.class, args);
                            RecommendAdapter.this.fragment.navigateTo(fragment);
                        }
                    });
                    recommendHolder.sectionList.setVisibility(View.VISIBLE);
                    recommendHolder.titleView.setText(data.groupInfo.groupName);
                    recommendHolder.iconView.setImageResource(R.drawable.icon_caretopic);
                    // As in the other sections, a new adapter is set on every bind.
                    HotKnowledgeAdapter adapter = new HotKnowledgeAdapter(fragment.getActivity());
                    adapter.setItems(data.groupInfo.groupItems);
                    recommendHolder.sectionList.setAdapter(adapter);
                    
                    recommendHolder.sectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            HotKnowledgeAdapter adapter = (HotKnowledgeAdapter) parent.getAdapter();
                            QuestionGroup groupItem = adapter.getItem(position);
                            
                            Bundle args = new Bundle();
                            args.putSerializable("groupItem", groupItem);
                            // The tapped QuestionGroup is passed under the key groupItem; here too
                            // the local fragment shadows the field.
                            PackageWebListFragment fragment = (PackageWebListFragment) PackageWebListFragment.newFragment(RecommendAdapter.this.fragment.getActivity(), 
                                    PackageWebListFragment.class, args);
                            RecommendAdapter.this.fragment.navigateTo(fragment);
                        }
                    });
                }
            }
            
            return convertView;
        }
        
    }
    
    /**
     * One holder serves all three section types, since they share one layout and one view type.
     */
    class RecommendHolder{
        public ImageView iconView;
        public TextView titleView;
        public GridView paperGrid;
        public ListView sectionList;
        public View dividerView;
        public View moreView;
        public RelativeLayout emptyView;
        public TextView emptyDescView;
        public View titleLayout;
    }
    
}
