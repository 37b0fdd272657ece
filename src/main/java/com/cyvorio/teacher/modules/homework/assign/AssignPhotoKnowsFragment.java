/*
 * Lets the user pick knowledge points from a section tree fetched from the server and shown in an
 * expandable list, then hands the picks to a KnowsSelectListener when the title bar's right button
 * is pressed. The selection starts from the "knowledges" argument. It lives in one list shared by
 * the adapter, the click handlers, the question dialog and the confirm button. After the view is
 * built, loadDefaultData is called, and the request hooks show the loading view (onPreAction),
 * fetch the list (onProcess), and fill the adapter or show an empty state (onGet). A row click
 * expands a type-0 item, opens a dialog for an item with children, or toggles a leaf.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.KnowledgeListResponse;
import com.cyvorio.teacher.base.bean.SectionInfo;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AssignPhotoKnowsFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    private ExpandableListView listView;
    private KnowsAdapter adapter;
    private Dialog dialog;
    /**
     * Current picks, toggled through contains/remove/add, so membership depends on SectionItem
     * equality. The adapter reads it to draw checkbox states, and the confirm button passes this
     * same list object to the listener rather than a copy.
     */
    private ArrayList<SectionInfo.SectionItem> selectedKnowledges = new ArrayList<SectionInfo.SectionItem>();
    /**
     * Set through setOnKnowsSelectedListener; when it stays null, the confirm button only closes
     * the fragment.
     */
    KnowsSelectListener listener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Requires that the fragment was created with an arguments bundle, because getArguments()
        // is dereferenced with no null check.
        if(getArguments().containsKey("knowledges")) {
            // The passed list's items are added to this fragment's own list, so later toggles do
            // not add to or remove from the caller's list.
            selectedKnowledges.addAll((ArrayList<SectionInfo.SectionItem>)getArguments().getSerializable("knowledges"));
        }
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        getTitleBar().setTitle("选择知识点");
        getUIFragmentHelper().getTitleBarView().setBackBtnVisible(false);
        View  view = View.inflate(getActivity(), R.layout.layout_assign_photo_knows, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (ExpandableListView) view.findViewById(R.id.assign_photo_knows_listview);
        adapter = new KnowsAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnGroupClickListener(groupClickListener);
        listView.setOnChildClickListener(childClickListener);

        getUIFragmentHelper().getTitleBarView().setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedKnowledges != null && listener != null) {
                   listener.onKnowsSelected(selectedKnowledges);
                }
                finish();
            }
        });
        // onProcess ignores action and type, so these values do not change which URL is fetched.
        loadDefaultData(2,"0");
    }



    /**
     * Shared by group and child rows; iconView shows either the arrow or the checkbox, depending
     * on whether the item has children.
     */
    private class KnowsViewHolder {

        public TextView titleView;
        public ImageView iconView;
    }

    /**
     * Groups are the top-level sections and children are their direct children; anything one level
     * deeper is reached only through the question dialog. The constructor ignores its argument,
     * and views are inflated with the fragment's activity.
     */
    class KnowsAdapter extends BaseExpandableListAdapter {
        private List<SectionInfo.SectionItem> items = new ArrayList<SectionInfo.SectionItem>();

        public KnowsAdapter(FragmentActivity mainActivity) {

        }

        /**
         * Keeps the given list reference without copying it; the caller must call
         * notifyDataSetChanged afterwards, as onGet does.
         */
        public void setItems(List<SectionInfo.SectionItem> items) {
            this.items = items;
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            SectionInfo.SectionItem item = items.get(groupPosition);
            // A null item or null children counts as zero children, so such a group expands to
            // nothing.
            return item == null || item.children == null ? 0 : item.children.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            SectionInfo.SectionItem item = items.get(groupPosition);
            return item == null || item.children == null ? null : item.children.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which matches hasStableIds returning false.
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
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            KnowsViewHolder holder;
            // A recycled row already carries its holder as the tag, so only a new row is inflated
            // and looked up.
            if (view == null) {
                view = View
                        .inflate(getActivity(),
                                R.layout.layout_assign_photo_knows_chapter_item,
                                null);
                holder = new KnowsViewHolder();
                holder.titleView = (TextView) view
                        .findViewById(R.id.assign_photo_knows_chapter_sectiontxt);
                holder.iconView = (ImageView) view
                        .findViewById(R.id.assign_photo_knows_section_icon);
                view.setTag(holder);
            } else {
                holder = (KnowsViewHolder)view.getTag();
            }
            SectionInfo.SectionItem item = items.get(groupPosition);
            holder.titleView.setText(item.title);
            // Leaf groups get no icon at all, even though clicking them toggles their selection;
            // groups with children show the arrow.
            if(item.children == null || item.children.size() == 0) {
                holder.iconView.setVisibility(View.GONE);
            } else {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.drawable.bt_homework_section_item_icon_next);
            }
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            KnowsViewHolder holder;
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.layout_assign_photo_knows_section_item, null);
                holder = new KnowsViewHolder();
                holder.titleView = (TextView) view
                        .findViewById(R.id.assign_photo_knows_section_sectiontxt);
                holder.iconView = (ImageView) view
                        .findViewById(R.id.assign_photo_knows_section_icon);
                view.setTag(holder);
            } else {
                holder = (KnowsViewHolder)view.getTag();
            }
            SectionInfo.SectionItem item = (SectionInfo.SectionItem)getChild(groupPosition, childPosition);
            holder.titleView.setText(item.title);
            // A leaf child shows the checkbox drawable with its selected state taken from the
            // picks list, so notifyDataSetChanged redraws the ticks. A child that has children of
            // its own shows the arrow and opens the dialog when clicked.
            if(item.children == null || item.children.size() == 0) {
                holder.iconView.setImageResource(R.drawable.bg_checkbox_markrmd);
                if(selectedKnowledges != null && selectedKnowledges.contains(item)) {
                    holder.iconView.setSelected(true);
                } else {
                    holder.iconView.setSelected(false);
                }
            } else {
                holder.iconView.setImageResource(R.drawable.bt_homework_section_item_icon_next);
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    @Override
    public BaseResult onProcess(int action, int type, Object... objects) {
        // Builds the URL from the current login token and does a GET parsed into a
        // KnowledgeListResponse; action, type and the extra arguments are not used.
        String url = ApiUrls.getKnowledgeListUrl(LoginUserHelper.getToken());
        return new ApiRequest<KnowledgeListResponse>().get(url, new KnowledgeListResponse());
    }

    @Override
    public void onGet(int action, int type, BaseResult result) {
        super.onGet(action, type, result);
        hideLoading();
        // Three outcomes: a usable result with sections fills the list, a usable result with no
        // sections shows the no-chapters message, and a null or unavailable result shows the
        // load-failure message.
        if(result != null && result.isAvailable()) {
            if(((KnowledgeListResponse)result).sections.size() > 0) {
                adapter.setItems(((KnowledgeListResponse)result).sections);
                adapter.notifyDataSetChanged();
            } else {
                getUIFragmentHelper().getEmptyStateView().showEmpty("暂无章节");
            }
        } else {
            getUIFragmentHelper().getEmptyStateView().showEmpty("获取知识点失败");
        }

    }

    @Override
    public void onPreAction(int action, int type) {
        super.onPreAction(action, type);
        // Paired with hideLoading in onGet, which runs whatever the result.
        getUIFragmentHelper().getLoadingStateView().showLoading();
    }

    @Override
    public void onRequestFinished(int action, int type, BaseResult result) {
        super.onRequestFinished(action, type, result);
    }

    /**
     * Returning true consumes every group click, so the list's own expand-on-click does not run
     * and cannot undo the manual toggle below. Any exception is logged and swallowed so a bad row
     * does not crash the screen.
     */
    ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
            try {
                SectionInfo.SectionItem item = (SectionInfo.SectionItem)adapter.getGroup(i);
                // Example: a type-0 chapter toggles between expanded and collapsed. A group of
                // another type with 3 children opens the dialog listing those 3. A group of
                // another type with no children is added to or removed from the picks.
                if(item.type == 0) {
                    if(listView.isGroupExpanded(i)) {
                        listView.collapseGroup(i);
                    } else {
                        listView.expandGroup(i);
                    }
                } else if(item.children != null && item.children.size() != 0){
                    showQuestionDialog(item);
                } else {
                    toggleKnowledge(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("","",e);
            }
            return true;
        }
    };

    /**
     * Same three-way choice as group clicks, but a type-0 child calls expandGroup on its parent
     * group index i, not on the child itself.
     */
    ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i2, long l) {
            try {
                SectionInfo.SectionItem item = (SectionInfo.SectionItem)adapter.getChild(i, i2);
                if(item.type == 0) {
                    listView.expandGroup(i);
                } else if(item.children != null && item.children.size() != 0){
                    showQuestionDialog(item);
                } else {
                    toggleKnowledge(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("","",e);
            }
            return true;
        }
    };


    private void showQuestionDialog(final SectionInfo.SectionItem section) {
        // Only one dialog is kept in the field, so any dialog still showing is closed before a new
        // one replaces it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Callers only pass items with children, but the check also guards direct calls and shows
        // a no-questions toast.
        if (section.children == null || section.children.size() == 0) {
            ToastUtils.postShortToast(getActivity(), "暂无题目");
        } else {
            dialog = DialogHelper2.showKnowsDialog(getActivity(), section.title,
                    section.children, selectedKnowledges,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            // Relies on the dialog's row position indexing section.children in
                            // order; each tap flips that child's membership in the shared picks
                            // list.
                            SectionInfo.SectionItem ques = section.children.get(position);
                            if(selectedKnowledges.contains(ques)) {
                                selectedKnowledges.remove(ques);
                            } else {
                                selectedKnowledges.add(ques);
                            }
                        }
                    }, new DialogHelper2.DialogButtonListener() {
                        @Override
                        public void onButtonClick(Dialog dialog, int which) {
                            // Dismisses through the field, which holds the dialog created just
                            // above, rather than through the callback's parameter.
                            AssignPhotoKnowsFragment.this.dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Flips one item's membership, redraws the list so checkbox states follow, and closes any
     * dialog still referenced by the field.
     */
    private void toggleKnowledge(SectionInfo.SectionItem section) {
        if(selectedKnowledges.contains(section)) {
            selectedKnowledges.remove(section);
        } else {
            selectedKnowledges.add(section);
        }
        adapter.notifyDataSetChanged();
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    public void setOnKnowsSelectedListener(KnowsSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the live picks list when the user confirms.
     */
    public interface KnowsSelectListener {
        public void onKnowsSelected(List<SectionInfo.SectionItem> knows);
    }
}
