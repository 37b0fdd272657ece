/*
 * Shows a three-level section tree for choosing homework questions and opens a question list for
 * the tapped section. SectionAdapter drives the outer list: each top-level section is a group
 * whose children are its subsections plus a trailing "all" row. Each subsection child row hosts a
 * nested one-group ExpandableListView run by SubSectionAdapter, which lists that subsection's own
 * children plus its own "all" row. Which group and subsection are open is kept in
 * expandedGroupIndex, expandedChildIndex and expandedItems, saved by section id in PreferenceUtils
 * and restored by bindSections, which must be called before the list shows anything. Every tap
 * that opens something goes through openSection, which builds the argument Bundle from sectionType
 * and navigates the bound fragment.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.SectionInfo.SectionItem;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.homework.HomeworkWebListFragment;

import java.util.ArrayList;
import java.util.List;

public class BaseSectionView extends ExpandableListView {

    /** 当前点击的二级列表列表 */
    private int expandedChildIndex = -1;
    /**
     * Only read by openSection, which sends it as knownId when sectionType is 10.
     */
    private String parentId = "";
    /**
     * Only read by openSection, which sends it as teachingassistId for sectionType 1 or 8 when an
     * "all" row was tapped.
     */
    private String teachingId = "";

    /**
     * Selects both the analytics event names (for 8, 2 and 10) and the extra Bundle keys
     * openSection adds (for 1, 2, 8 and 10); other values log nothing and add only the common
     * keys.
     */
    private int sectionType;
    /**当前展开的二级目录*/
    private List<SectionItem> expandedItems = new ArrayList<>();

    /**
     * Outer adapter: one group per top-level section plus a trailing placeholder. A section with
     * subsections gets one child row per subsection plus a final "all" row that maps back to the
     * section itself.
     */
    class SectionAdapter extends BaseExpandableListAdapter {

        List<SectionItem> items = new ArrayList<SectionItem>();

        /**
         * Copies the given list rather than keeping it, then appends a placeholder, so the group
         * count is always one more than the input size; for example 5 sections give 6 groups, the
         * sixth drawn as blank footer space.
         */
        public void setItems(List<SectionItem> items) {
            this.items.clear();
            this.items.addAll(items);

            // 末尾占位项，用于显示底部空白
            SectionItem  sectionItem = new SectionItem();
            // type -1 marks the placeholder: getChildrenCount gives it no children and the group
            // click handler ignores it.
            sectionItem.type = -1;
            sectionItem.name = "测试";
            this.items.add(sectionItem);

            notifyDataSetChanged();
        }

        // 获取指定组位置、指定子列表项处的子列表项数据
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        // 获取指定组位置处的组数据
        @Override
        public Object getGroup(int groupPosition) {

            return getGroupItem(groupPosition);
        }

        // 获取组的个数
        @Override
        public int getGroupCount() {
            return items.size();
        }

        // 获取指定组中的子元素个数
        @Override
        public int getChildrenCount(int groupPosition) {

            int count;

            // The placeholder has no children, so it never expands into rows.
            if(getGroupItem(groupPosition).type == -1){
                count = 0;
            }else {

                SectionItem sectionItem = items.get(groupPosition);
                count = 0;
                // A section with subsections gets one extra child for the "all" row; for example 3
                // subsections give 4 children, positions 0 to 2 for the subsections and 3 for
                // "all". A null or empty subsection list gives 0.
                if (sectionItem != null && sectionItem.subSections != null && sectionItem.subSections.size() > 0) {
                    count = sectionItem.subSections.size() + 1;
                }
            }

            return count;
        }

        public SectionItem getGroupItem(int groupPosition){

            // Returns null for a position past the end instead of throwing.
            return (items!=null && items.size()>groupPosition)?items.get(groupPosition):null;
        }

        public SectionItem getChildItem(int groupPosition, int childPosition) {
            SectionItem item;

            // The last child position is the "all" row, which stands for the whole group, so the
            // group item itself is returned.
            if(childPosition == getChildrenCount(groupPosition)-1){//加载全部

                item = getGroupItem(groupPosition);

            } else {

                SectionItem groupItem = items.get(groupPosition);
                item = (groupItem  == null || groupItem.subSections == null) ? null : groupItem.subSections.get(childPosition);

            }

            return item;
        }

        // 获取指定组ID
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        // 获取显示指定组的视图对象
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

            final SectionViewHolder holder;

            if (convertView == null) {

                holder = new SectionViewHolder();

                convertView = View.inflate(BaseSectionView.this.getContext(), R.layout.layout_sectionlist_item_group, null);

                holder.icon = (ImageView) convertView.findViewById(R.id.sectionlist_item_icon);
                holder.count = (TextView) convertView.findViewById(R.id.sectionlist_item_count);
                holder.title = (TextView) convertView.findViewById(R.id.sectionlist_item_text);

                holder.countLayout =  convertView.findViewById(R.id.section_list_more_layout);
                holder.emptyView =  convertView.findViewById(R.id.basket_footer_empty);
                holder.contentView =  convertView.findViewById(R.id.section_list_content_layout);

                convertView.setTag(holder);
            } else {

                holder = (SectionViewHolder) convertView.getTag();
            }

            // A reused view may have been the footer last time, so content, icon and empty view
            // are reset before this row's state is applied.
            holder.emptyView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);

            final SectionItem section = getGroupItem(groupPosition);

            if (section != null) {
                holder.title.setText(section.name);
                holder.count.setText(section.questionCount + "");
            }

            // Leaf sections (an empty, non-null subsection list) show their question count and no
            // arrow; a null list takes the other branch and shows the arrow chosen from
            // isExpanded.
            if (section.subSections != null && section.subSections.size()==0) {
                holder.icon.setImageResource(R.drawable.icon_section_item_expand);
                holder.countLayout.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.countLayout.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                if (isExpanded) {
                    holder.icon.setImageResource(R.drawable.icon_section_item_expand);
                } else {
                    holder.icon.setImageResource(R.drawable.icon_section_item_unexpand);
                }
            }

            // The last group is the placeholder added in setItems, so it shows only the empty
            // footer view.
            if(groupPosition == getGroupCount()-1){
                holder.emptyView.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
            }

            // The row handles the tap itself; groupClickListener consumes the list's own group
            // clicks, so expansion changes only through this handler.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(section.type == -1){
                        return;
                    }

                    // A leaf opens its question list directly, not as an "all" request.
                    if (section.subSections != null && section.subSections.size() == 0) {
                        if(sectionType == 8){
                            EventLogger.logEvent("b_sync_book_level3", null);
                        } else if(sectionType == 2){
                            EventLogger.logEvent("b_knowledge_level3", null);
                        } else if(sectionType == 10){
                            EventLogger.logEvent("b_questiontype_level3", null);
                        }
                        openSection(section,false);
                    } else if(isExpanded){
                        collapseGroup(groupPosition);
                        clearExpandState();
                    } else {
                        // Expanding triggers the listener set in bindSections, which first
                        // collapses any other open group; the open subsection index resets and the
                        // section id is saved for bindSections to restore.
                        expandGroup(groupPosition);
                        expandedGroupIndex = groupPosition;
                        expandedChildIndex = -1;
                        PreferenceUtils.putString("prefs_section_expand_id",section.id);
                    }
                }
            });
            return convertView;
        }

        // 获取显示指定组中的指定子元素的视图对象
        @Override
        public View getChildView(final int groupPos, final int childPos, final boolean isLastChild, View convertView,
                                 ViewGroup parent) {

            // For the last child this is the group's own section (the "all" row); otherwise it is
            // one subsection.
            final SectionItem section = getChildItem(groupPos, childPos);
            final SectionViewHolder holder;

            if (convertView == null) {
                holder = new SectionViewHolder();
                convertView = View.inflate(BaseSectionView.this.getContext(), R.layout.layout_expandable_listview,
                        null);

                holder.subList = (ExpandableListView) convertView.findViewById(R.id.expandablelistview);

                holder.icon = (ImageView) convertView.findViewById(R.id.sectionlist_item_icon);
                holder.count = (TextView) convertView.findViewById(R.id.sectionlist_item_count);
                holder.title = (TextView) convertView.findViewById(R.id.sectionlist_item_text);
                holder.countLayout = convertView.findViewById(R.id.section_view);


                // Each child view owns one SubSectionAdapter for its nested list, created with the
                // view; on reuse it is repointed at the current subsection and position just
                // below.
                SubSectionAdapter subAdapter = new SubSectionAdapter();
                holder.subList.setAdapter(subAdapter);

                convertView.setTag(holder);
            } else {
                holder = (SectionViewHolder) convertView.getTag();
            }

            ((SubSectionAdapter) holder.subList.getExpandableListAdapter()).setListView(holder.subList);
            ((SubSectionAdapter) holder.subList.getExpandableListAdapter()).setData(section, childPos);

            // The "all" row hides the nested list and shows a count bar labelled 全部 with the whole
            // section's question count.
            if (childPos == getChildrenCount(groupPos) - 1) {

                if (section.subSections == null || section.subSections.size() == 0) {
                    holder.countLayout.setVisibility(View.GONE);
                    holder.subList.setVisibility(View.GONE);
                } else {
                    holder.count.setText(section.questionCount + "");
                    holder.title.setText("全部");

                    holder.countLayout.setVisibility(View.VISIBLE);
                    holder.subList.setVisibility(View.GONE);
                    holder.icon.setVisibility(View.GONE);
                }

            } else {
                // Subsection rows show only the nested list, whose header draws the subsection
                // itself.
                holder.countLayout.setVisibility(View.GONE);
                holder.subList.setVisibility(View.VISIBLE);
            }

            // The count bar is visible only on the "all" row, so taps here open the whole group
            // with isAll set.
            holder.countLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(sectionType == 8){
                        EventLogger.logEvent("b_sync_book_level3", null);
                    } else if(sectionType == 2){
                        EventLogger.logEvent("b_knowledge_level3", null);
                    } else if(sectionType == 10){
                        EventLogger.logEvent("b_questiontype_level3", null);
                    }
                    openSection(section,true);
                }
            });

            // The row matching the saved group and subsection indices is added to expandedItems
            // and its nested group opened; every other row is removed from expandedItems, so when
            // it is rebound it closes.
            if(expandedGroupIndex == groupPos && expandedChildIndex == childPos) {
                expandedItems.add(section);

                holder.subList.expandGroup(0);
                ((SubSectionAdapter) holder.subList.getExpandableListAdapter()).setExpanded(true);
            } else {
                expandedItems.remove(section);

                holder.subList.collapseGroup(expandedChildIndex);
                ((SubSectionAdapter) holder.subList.getExpandableListAdapter()).setExpanded(false);
            }

            // Shared listeners that consume the nested list's own clicks, so only the row click
            // handlers in SubSectionAdapter expand or collapse it.
            holder.subList.setOnGroupClickListener(groupClickListener);
            holder.subList.setOnChildClickListener(childClickListener);

            final SectionViewHolder finalHolder = holder;
            // Listeners are replaced on every bind so the captured section and holder match the
            // row currently shown.
            holder.subList.setOnGroupExpandListener(new OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {

                    ViewGroup.LayoutParams layoutParams = finalHolder.subList.getLayoutParams();

                    if (layoutParams != null) {
                        // Expanded height covers the nested header, each subsection and the "all"
                        // row at 50dp each, less 2dp; for example 3 subsections give 5 rows, 5 ×
                        // 50dp − 2dp. The nested list sits inside one row, so its height is set
                        // here.
                        layoutParams.height = (section.subSections.size() + 2) * ActivityUtil.dip2px(50.0F) - ActivityUtil.dip2px(2.0F);
                        finalHolder.subList.setLayoutParams(layoutParams);
                        ((SubSectionAdapter) finalHolder.subList.getExpandableListAdapter()).setExpanded(true);
                    }
                }
            });
            holder.subList.setOnGroupCollapseListener(new OnGroupCollapseListener() {

                @Override
                public void onGroupCollapse(int groupPosition) {

                    ViewGroup.LayoutParams layoutParams = finalHolder.subList.getLayoutParams();

                    if (layoutParams != null) {
                        // Collapsed, only the one-row header shows, so the height drops to 50dp.
                        layoutParams.height = ActivityUtil.dip2px(50.0F);
                        finalHolder.subList.setLayoutParams(layoutParams);
                        ((SubSectionAdapter) finalHolder.subList.getExpandableListAdapter()).setExpanded(false);
                    }

                }
            });

            // Membership in expandedItems has the final say on whether the nested group is open,
            // after the index check above.
            if(expandedItems.contains(section)){
                holder.subList.expandGroup(0);
            }else {
                holder.subList.collapseGroup(0);
            }

            // The height is set here too, with the same values as the listeners, so it follows the
            // final state decided above.
            if(holder.subList.isGroupExpanded(0)) {

                ViewGroup.LayoutParams layoutParams = holder.subList.getLayoutParams();

                if (layoutParams != null) {
                    layoutParams.height = (section.subSections.size() + 2) * ActivityUtil.dip2px(50.0F) - ActivityUtil.dip2px(2.0F);
                    holder.subList.setLayoutParams(layoutParams);
                }

            }else {

                ViewGroup.LayoutParams layoutParams = holder.subList.getLayoutParams();

                if (layoutParams != null) {
                    layoutParams.height = ActivityUtil.dip2px(50.0F);
                    holder.subList.setLayoutParams(layoutParams);
                }
            }

            ((SubSectionAdapter) holder.subList.getExpandableListAdapter()).setExpanded(holder.subList.isGroupExpanded(0));

            return convertView;
        }

        // 子节点是否可选
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private SectionAdapter adapter;

    public BaseSectionView(Context context) {
        super(context);
    }

    public BaseSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSectionView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public void setParentId(String parentId){
        this.parentId = parentId;
    }

    public void setTeachingId(String teachingId){
        this.teachingId = teachingId;
    }

    public void setSectionType(int sectionType){
        this.sectionType = sectionType;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private BaseUIFragment fragment;

    /**
     * Stores the fragment openSection navigates from, installs a fresh adapter, and reopens the
     * group and subsection whose ids were saved in preferences. Indices whose saved id is not
     * found keep their earlier values.
     */
    public void bindSections(BaseUIFragment fragment, List<SectionItem> items) {

        this.fragment = fragment;

        adapter = new SectionAdapter();

        adapter.setItems(items);

        setAdapter(adapter);

        setOnGroupClickListener(groupClickListener);
        setOnChildClickListener(childClickListener);

        // These ids are written by the group and nested header click handlers and blanked by
        // clearExpandState.
        String expandId = PreferenceUtils.getString("prefs_section_expand_id");
        String expandSubId = PreferenceUtils.getString("prefs_sub_section_expand_id");

        if(!TextUtils.isEmpty(expandId)){
            for(int i=0;i<items.size();i++){
                SectionItem section = items.get(i);
                // Ids are matched against the caller's list, which has no placeholder; with
                // duplicate ids the last match wins.
                if(section.id.equals(expandId)){
                    expandedGroupIndex = i;

                    if(section.subSections != null && section.subSections.size() > 0){
                        for(int j=0; j<section.subSections.size(); j++){
                            SectionItem sub = section.subSections.get(j);
                            if(sub.id.equals(expandSubId)){
                                expandedChildIndex = j;
                            }
                        }
                    }

                }
            }
        }

        /* 保证 ExpandListView 只能打开一个二级菜单 */
        setOnGroupExpandListener(new OnGroupExpandListener() {
            // Collapses the previously open group before recording the new one, so at most one
            // top-level group is open at a time.
            public void onGroupExpand(int groupPosition) {
                if (currentGroupPosition != -1) {
                    collapseGroup(currentGroupPosition);
                }
                currentGroupPosition = groupPosition;
            }
        });

        setOnGroupCollapseListener(new OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                currentGroupPosition = -1;

            }
        });

        // The new adapter starts with every group collapsed.
        currentGroupPosition = -1;
        // Reopens the restored group, animated on API 14 and later where the two-argument
        // expandGroup exists; the expand listener above records it in currentGroupPosition.
        if (expandedGroupIndex > -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                expandGroup(expandedGroupIndex, true);
            } else {
                expandGroup(expandedGroupIndex);
            }
        }
    }

    /**
     * Returning true marks every group click as handled, so the list never toggles groups on its
     * own; each nested list uses this same instance.
     */
    private OnGroupClickListener groupClickListener = new OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
        }
    };

    /**
     * Likewise consumes child clicks; row views handle their own taps.
     */
    private OnChildClickListener childClickListener = new OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            return true;
        }
    };

    /** 当前展开的组位置 **/
    private int expandedGroupIndex = -1;

    /** 已展开的组位置，用于收起上一个展开的组 **/
    private int currentGroupPosition = -1;

    private int pendingIndex = -1;

    /**
     * Blanking both saved ids makes the TextUtils.isEmpty check in bindSections skip restoring.
     */
    private void clearExpandState(){
        expandedGroupIndex = -1;
        expandedChildIndex = -1;

        PreferenceUtils.putString("prefs_section_expand_id","");
        PreferenceUtils.putString("prefs_sub_section_expand_id","");
    }

    /**
     * Adapter for the nested list inside one subsection row: a single group that is the subsection
     * itself, whose children are its own subsections plus an "all" row.
     */
    class SubSectionAdapter extends BaseExpandableListAdapter {

        private SectionItem data = new SectionItem();
        /**
         * Mirrors whether the nested group is open; set by getChildView and the nested expand and
         * collapse listeners, and read to pick the header arrow and the tap action.
         */
        private boolean expanded;
        private ExpandableListView listView;
        /**
         * Position of this row among the outer group's children, stored as expandedChildIndex when
         * the header is tapped open.
         */
        private int groupPosition;

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Same rule as the outer adapter: N subsections give N + 1 children, the last being
            // "all"; none gives 0.
            return (data == null || data.subSections == null || data.subSections.size() <= 0) ? 0 : data.subSections.size() + 1;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItem(groupPosition);
        }

        public SectionItem getGroupItem(int groupPosition) {
            return (data == null) ? null : data;
        }

        public SectionItem getChildItem(int groupPosition, int childPosition) {
            SectionItem item;

            // The index equal to the subsection count is the extra "all" row and returns the
            // subsection itself; with 3 children that is position 3.
            if(childPosition == data.subSections.size()){//加载全部

                item = data;

            }else {

                item = data.subSections.get(childPosition);
                item = (item  == null) ? null : item;
            }

            return item;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int position, final boolean isExpanded, View convertView, ViewGroup parent) {
            SectionViewHolder holder = null;
            if (convertView == null) {
                holder = new SectionViewHolder();
                convertView = View.inflate(getContext(), R.layout.layout_sectionlist_item_child, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.sectionlist_item_icon);
                holder.count = (TextView) convertView.findViewById(R.id.sectionlist_item_count);
                holder.title = (TextView) convertView.findViewById(R.id.sectionlist_item_text);
                holder.countLayout =  convertView.findViewById(R.id.sectionlist_item_count_layout);
                holder.divider = convertView.findViewById(R.id.sectionlist_item_divider);
                convertView.setTag(holder);
            } else {
                holder = (SectionViewHolder) convertView.getTag();
            }

            final SectionItem section = getGroupItem(position);

            if (section != null) {
                holder.title.setText(section.name);
                holder.count.setText(section.questionCount + "");
            }



            if (section.subSections != null && section.subSections.size()==0) {
                holder.icon.setImageResource(R.drawable.icon_section_item_expand);
                holder.countLayout.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.countLayout.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);

                // The arrow follows the expanded field, not the isExpanded argument.
                if (expanded) {
                    holder.icon.setImageResource(R.drawable.icon_section_item_expand);
                } else {
                    holder.icon.setImageResource(R.drawable.icon_section_item_unexpand);
                }
            }


            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A header with children toggles the nested list instead of opening anything;
                    // the expanded field is updated by the expand and collapse listeners set in
                    // getChildView.
                    if (section.subSections != null && section.subSections.size()>0) {
                        if (expanded) {
                            // position is always 0, the only group.
                            listView.collapseGroup(position);
                            expandedItems.remove(section);
                            expandedChildIndex = -1;
                            PreferenceUtils.putString("prefs_sub_section_expand_id","");
                        } else {
                            expandedItems.add(section);
                            listView.expandGroup(position);
                            // Saves this row's outer child position and its id, which bindSections
                            // later matches to restore it; expandedGroupIndex is left unchanged.
                            expandedChildIndex = groupPosition;
                            PreferenceUtils.putString("prefs_sub_section_expand_id",data.id);
                        }
                    } else {

                        if(sectionType == 8){
                            EventLogger.logEvent("b_sync_book_level3", null);
                        } else if(sectionType == 2){
                            EventLogger.logEvent("b_knowledge_level3", null);
                        } else if(sectionType == 10){
                            EventLogger.logEvent("b_questiontype_level3", null);
                        }

                        // A leaf (empty list) opens as a single section; a null subsection list
                        // opens with isAll set.
                        if(section.subSections != null && section.subSections.size()==0){
                            openSection(section,false);
                        }else {
                            openSection(section,true);
                        }

                    }
                }
            });
            return convertView;
        }

        @Override
        public View getChildView(final int groupPos, final int childPos, boolean isLastChild, View convertView, ViewGroup parent) {

            SectionViewHolder holder = null;
            if (convertView == null) {
                holder = new SectionViewHolder();
                convertView = View.inflate(getContext(), R.layout.layout_sectionlist_item_child, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.sectionlist_item_icon);
                holder.count = (TextView) convertView.findViewById(R.id.sectionlist_item_count);
                holder.title = (TextView) convertView.findViewById(R.id.sectionlist_item_text);
                holder.countLayout =  convertView.findViewById(R.id.section_list_content_layout);
                holder.divider = convertView.findViewById(R.id.sectionlist_item_divider);
                convertView.setTag(holder);
            } else {
                holder = (SectionViewHolder) convertView.getTag();
            }

            // Takes the icon's RelativeLayout params, sets a 45dp left margin and applies them to
            // the content layout, indenting these deepest rows; the icon itself is hidden.
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
            layoutParams2.leftMargin = ActivityUtil.dip2px(45.0F);
            holder.countLayout.setLayoutParams(layoutParams2);

            holder.icon.setVisibility(View.GONE);

            final SectionItem section = getChildItem(groupPos, childPos);
            // The last child is the "all" row for this subsection, labelled 全部 with the
            // subsection's own count.
            if (childPos == getChildrenCount(groupPos) - 1) {

                holder.count.setText(section.questionCount + "");
                holder.title.setText("全部");

            } else {
                holder.title.setText(section.name);
                holder.count.setText(section.questionCount + "");
            }

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(sectionType == 8){
                        EventLogger.logEvent("b_sync_book_level4", null);
                    } else if(sectionType == 2){
                        EventLogger.logEvent("b_knowledge_level4", null);
                    } else if(sectionType == 10){
                        EventLogger.logEvent("b_questiontype_level4", null);
                    }

                    // Only the "all" row sends isAll, which openSection uses to add
                    // teachingassistId for types 1 and 8.
                    if (childPos == getChildrenCount(groupPos) - 1) {
                        openSection(section,true);
                    } else {
                        openSection(section,false);
                    }
                }
            });

            holder.divider.setVisibility(View.GONE);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public void setListView(ExpandableListView listView) {
            this.listView = listView;
        }

        /**
         * Called on each bind of a reused row; notifies the nested list so its header and children
         * redraw for the new subsection.
         */
        public void setData(SectionItem sectionItem,int  groupPosition) {
            this.data = sectionItem;
            this.groupPosition = groupPosition;
            notifyDataSetChanged();
        }
    }

    /**
     * One holder class for the three row layouts; each inflation sets only the fields its layout
     * has, and the rest stay null.
     */
    class SectionViewHolder {
        public ImageView icon;
        public TextView count;
        public TextView title;
        public ExpandableListView subList;
        public View countLayout;
        public View emptyView;
        public View contentView;
        public View divider;
    }

    /**
     * Navigates the bound fragment to a HomeworkWebListFragment for the section, or shows a short
     * toast saying there are no questions when its count is 0. isAll marks a tap on an "all" row.
     */
    private void openSection(SectionItem section,boolean isAll){

        // Nothing happens before bindSections has supplied a fragment.
        if (fragment == null)
            return;

        if (section.questionCount != 0) {
            Bundle args = new Bundle();
            args.putInt("mChooseType", sectionType);

            // Every Bundle carries mChooseType, sectionId, title and total_question_number; the
            // keys below are added only for their types, for example type 10 sends issueId as the
            // section id and knownId as parentId.
            if((sectionType == 1 || sectionType == 8) && isAll){
                args.putString("teachingassistId", teachingId);
            }

            if(sectionType == 2){
                args.putString("knownId", section.id);
            }

            if(sectionType == 10){
                args.putString("issueId", section.id);
                args.putString("knownId", parentId);
            }

            args.putString("sectionId", section.id);
            args.putString("title", section.name);
            args.putString("total_question_number",String.valueOf(section.questionCount));

            HomeworkWebListFragment homeworkWebListFragment = (HomeworkWebListFragment) Fragment.instantiate(fragment.getActivity(),
                    HomeworkWebListFragment.class.getName(), args);
            fragment.navigateTo(homeworkWebListFragment);
        } else {
            ToastUtils.postShortToast(fragment.getActivity(), "暂无题目");
        }
    }
}
