/*
 * Displays the signed-in user's personal question groups as a list whose header offers shortcuts
 * to a favourites group, a photo group, two collection screens and group creation. refresh starts
 * an ACTION_REFRESH load: onProcess fetches PersonalGroupData over the network and getCacheRequest
 * describes a cached copy. Both onGetCache and onGet store the result in personalData and call
 * bindData, which fills the header counts and the GroupAdapter. Deleting a group runs through
 * ACTION_DELETE_QUESTION_GROUP, and its success, a group-change broadcast, a login or a change
 * reported by a child screen each trigger another refresh. While the virtual token is enabled,
 * loads are skipped and header clicks only send a tip broadcast.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.PersonalGroupData;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.modules.common.DialogHelper;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkSubmitter2;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.teacher.modules.login.service.LoginStateListener2;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollListener;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollView;
import com.cyvorio.teacher.widgets.headerviewpager.InnerListView;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScroller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignPersonalFragment extends BaseUIFragment<FragmentWidgetAccessor> implements HeaderScrollListener {
    private View headerView;
    private InnerListView listView;
    private GroupAdapter adapter;
    
    /**
     * Header rows built in onViewCreatedImpl; each one routes its click through clickListener by
     * view id.
     */
    private View favouriteLayout;
    private View photoLayout;
    private View addGroupLayout;
    
    private TextView favouriteName;
    private TextView photoTitle;
    
    /**
     * Count labels filled by bindData from personalData.
     */
    private TextView photoNum;
    private TextView favouriteNum;
    
    private ImageView photoTipIcon;
    
    private View collectGroupLayout;
    private View collectHomeworkLayout;
    private TextView collectGroupNum;
    private TextView collectHomeworkNum;
    
    /**
     * Latest group data delivered by onGetCache or onGet; it stays null until the first result
     * arrives, which is why the favourite and photo clicks check it.
     */
    private PersonalGroupData personalData;
    /**
     * Given personalData on every bind through setCurrentData, so other code reading from this
     * object sees the same groups this list shows.
     */
    private HomeworkSubmitter2 personGroupManager;
    private HomeworkRepository homeworkManager;
    private LoginService loginManager;
    
    /**
     * Holds whichever dialog is current, either the group menu or the delete confirmation, so that
     * opening one can dismiss the other first.
     */
    private Dialog dialog;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_assign_person, null);
    }
    
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Both helpers are looked up from the activity by string key and are expected to be
        // non-null, since bindData uses personGroupManager without a check.
        homeworkManager = (HomeworkRepository)getActivity().getSystemService("com.knownbox.teacher_makehomework");
        personGroupManager = (HomeworkSubmitter2)getActivity().getSystemService("com.knownbox.teacher_person_group");
        loginManager = (LoginService) getService("com.knownbox.wb.teacher_login_service");
        // Paired with removeListener in onDestroyImpl; without that removal the login observer
        // would keep calling refresh on a destroyed fragment.
        loginManager.getLoginObserver().addListener(loginListener);
        
        // One receiver handles both actions and tells them apart in onReceive; it is unregistered
        // in onDestroyImpl.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.persongroup.changed");
        filter.addAction("com.cyvorio.main.bank.switch_mine");
        ReceiverUtil.registerReceiver(changeReceiver, filter);
        
        headerView = View.inflate(getActivity(), R.layout.layout_assign_person_header, null);
        collectGroupLayout = headerView.findViewById(R.id.person_collect_group_layout);
        collectHomeworkLayout = headerView.findViewById(R.id.person_collect_homework_layout);
        favouriteLayout = headerView.findViewById(R.id.person_favourite_layout);
        photoLayout = headerView.findViewById(R.id.person_photo_layout);
        addGroupLayout = headerView.findViewById(R.id.add_group);

        favouriteNum = (TextView) headerView.findViewById(R.id.assign_favourite_num);
        photoNum = (TextView) headerView.findViewById(R.id.assign_photo_num);
        collectGroupNum = (TextView) headerView.findViewById(R.id.assign_collect_group_num);
        collectHomeworkNum = (TextView) headerView.findViewById(R.id.assign_collect_homework_num);
        favouriteName = (TextView) headerView.findViewById(R.id.person_favourite_name);
        photoTitle = (TextView) headerView.findViewById(R.id.person_photo_title);
        photoTipIcon = (ImageView) headerView.findViewById(R.id.person_photo_tip);
        
        listView = (InnerListView) view.findViewById(R.id.assign_person_list);
        // Attaches whatever outerScroller and scrollOffset hold right now, which may still be null
        // and 0; setOuterScroller reattaches the list when the real values arrive later.
        listView.attachOuterScroller(outerScroller, scrollOffset);
        // The header and footer are added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(headerView);
        View footer = View.inflate(getActivity(), R.layout.layout_basket_footer_empty, null);
        listView.addFooterView(footer);
        adapter = new GroupAdapter(getActivity());
        listView.setAdapter(adapter);
        
        favouriteLayout.setOnClickListener(clickListener);
        photoLayout.setOnClickListener(clickListener);
        addGroupLayout.setOnClickListener(clickListener);
        collectGroupLayout.setOnClickListener(clickListener);
        collectHomeworkLayout.setOnClickListener(clickListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        
        // The first load is deferred by 500 ms instead of running during view creation.
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh(true);
                
            }
        }, 500);
    }
    
    BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The two checks are independent ifs, so each action runs only its own branch.
            if(intent != null && intent.getAction().equals("com.cyvorio.persongroup.changed")) {
                refresh(false);
            }
            if(intent != null && intent.getAction().equals("com.cyvorio.main.bank.switch_mine")) {
                scrollToHeaderPosition();
            }
        }
    };
    
    private LoginStateListener2 loginListener = new LoginStateListener2() {
        @Override
        public void onLogout(UserItem user) {
        }
        
        @Override
        public void onLogin(UserItem user) {
           // The reload is posted through HandlerUtils rather than run inside the login callback
           // itself.
           HandlerUtils.post(new Runnable() {
            
            @Override
            public void run() {
                refresh(false);
                
            }
        });
        }
    };
    
    /**
     * For a virtual account nothing is requested, so personalData and the list keep their current
     * state; otherwise the result arrives in onGetCache and onGet under ACTION_REFRESH.
     */
    public void refresh(boolean needLocal) {
        // virtual accounts do not load personal groups
        if(!VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled())
            loadData(ACTION_REFRESH, 2, new Object[0]);
    }
    
    /**
     * Requires personalData with non-null groups, favouriteGroup and photoGroup.
     */
    private void bindData() {
        personGroupManager.setCurrentData(personalData);
        // When there are no groups, the adapter gets one placeholder QuestionGroup flagged
        // isEmptyItem, and GroupAdapter draws it as the empty view. This means the adapter count
        // can be 1 while personalData.groups is empty.
        if(personalData.groups.size() > 0) {
            adapter.setItems(personalData.groups);
        }
        else {
            ArrayList<QuestionGroup> otherList = new ArrayList<QuestionGroup>();
            QuestionGroup emptyItem = new QuestionGroup();
            emptyItem.isEmptyItem = true;
            otherList.add(emptyItem);
            adapter.setItems(otherList);
        }
        
        favouriteNum.setText(personalData.favouriteGroup.questionCount);
        photoNum.setText(personalData.photoGroup.questionCount);
        // Concatenating with an empty string turns the counts into text, so setText shows the
        // digits instead of choosing an overload that takes a numeric argument.
        collectGroupNum.setText(""+personalData.collectGroupCount);
        collectHomeworkNum.setText(""+personalData.collectHomeworkCount);
        favouriteName.setText(personalData.favouriteGroup.name);
        photoTitle.setText(personalData.photoGroup.name);
    }
    
    /**
     * Handed to every PackageWebListFragment opened by openGroupList. A group change there reloads
     * this list, and a collect change is ignored.
     */
    PackageWebListFragment.GroupChangeListener2 packageListListener = new PackageWebListFragment.GroupChangeListener2() {
        @Override
        public void onGroupChanged( ) {
            refresh(false);
        }

        @Override
        public void onCollectChanged() {
        }
    } ;
    
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every case first checks the virtual token; when it is enabled, the case only sends
            // the tip broadcast and breaks without navigating or logging.
            switch (view.getId()) {
            case R.id.person_collect_group_layout:
                if(VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                    BroadcastSender.sendVirtualTip();
                    break;
                }
                else {
                    EventLogger.logEvent("b_mine_collect_groups", null);
                    Bundle args = new Bundle();
                    // sourceType -1 opens the collected-groups view, while the homework case below
                    // passes SUBWEBTYPE_TOPIC (50) to the same fragment class.
                    args.putInt("sourceType", -1);
                    CollectPackagesFragment fragment = (CollectPackagesFragment) CollectPackagesFragment.newFragment(getActivity(), CollectPackagesFragment.class, args);
                    navigateTo(fragment);
                    break;
                }
            case R.id.person_collect_homework_layout:
                if(VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                    BroadcastSender.sendVirtualTip();
                    break;
                }
                else {
                    Bundle args = new Bundle();
                    args.putInt("sourceType", SUBWEBTYPE_TOPIC);
                    CollectPackagesFragment fragment = (CollectPackagesFragment) CollectPackagesFragment.newFragment(getActivity(), CollectPackagesFragment.class, args);
                    navigateTo(fragment);
                    break;
                }
            case R.id.person_favourite_layout:
                if(VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                    BroadcastSender.sendVirtualTip();
                    break;
                }
                else {
                    EventLogger.logEvent("b_my_collect", null);
                    EventLogger.logEvent("b_mine_collect_questions", null);
                    // personalData is still null if the header is tapped before the first load
                    // finishes; the tap is then ignored.
                    if(personalData != null) {
                        openGroupList(personalData.favouriteGroup);
                    }
                    break;
                }
            case R.id.person_photo_layout:
                if(VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                    BroadcastSender.sendVirtualTip();
                    break;
                }
                else {
                    EventLogger.logEvent("b_my_photo_questiongroup", null);
                    if(personalData != null) {
                        openGroupList(personalData.photoGroup);
                    }
                    break;
                }
            case R.id.add_group:
                if(VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                    BroadcastSender.sendVirtualTip();
                    break;
                }
                else {
                    EventLogger.logEvent("b_create_question_group", null);
                    openCreateGroup();
                    break;
                }
            }
            
        }
    };
    
    private void scrollToHeaderPosition() {
        // Waits 200 ms before measuring, then shows the DialogHelper popup at 53 pixels above the
        // on-screen top of the collect-group row; location[1] is the y coordinate filled by
        // getLocationOnScreen.
        HandlerUtils.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                int[] location = new int[2];
                collectGroupLayout.getLocationOnScreen(location);
                DialogHelper.getInstance(getActivity()).showAt(location[1] - 53, null);
            }
        }, 200);
    }
    
    /**
     * Created, changed and removed groups are all handled the same way, by reloading the whole
     * list from the server rather than editing the adapter in place.
     */
    private void onGroupCreated(QuestionGroup group) {
        refresh(false);
    }
    
    private void onGroupChanged(QuestionGroup group) {
        refresh(false);
    }
    
    private void onGroupRemoved(QuestionGroup group) {
        refresh(false);
    }
    
    /**
     * Despite its name, this starts the delete request: onProcess posts the groupId and onGet then
     * routes the result to onGroupRemoved.
     */
    private void loadGroupDetail(QuestionGroup group) {
        loadData(ACTION_DELETE_QUESTION_GROUP, 2, group.groupId);
    }
    
    private void showGroupMenu(final QuestionGroup group) {
        // Closes any dialog still showing so that only one dialog is tracked by the field at a
        // time.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        List<ShareMenuItem> list = new ArrayList<ShareMenuItem>();
        list.add(new ShareMenuItem(0, "删除组", ""));
        // The menu has a single entry, so the click handler ignores pos and always moves on to the
        // delete confirmation.
        dialog = DialogHelper2.createListDialog(getActivity(), "修改组", list, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                EventLogger.logEvent("b_delete_question_group", null);
                // confirmDeleteGroup has already closed this menu and put the unshown confirmation
                // dialog in the field, so the dismiss that follows acts on that confirmation
                // dialog, whose display is posted 200 ms later.
                confirmDeleteGroup(group);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    private void confirmDeleteGroup(final QuestionGroup group) {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createConfirmDialog(getActivity(), 
                "删除" + group.name, "确定", "取消", "删除该组也将取消收藏习题", new DialogHelper2.DialogButtonListener() {
            @Override
            public void onButtonClick(Dialog dialog, int pos) {
                // Button 0 confirms the delete; any other button only closes the dialog.
                if(pos == 0) {
                    loadGroupDetail(group);
                }
                // The callback parameter is also named dialog, so the outer field has to be named
                // explicitly.
                AssignPersonalFragment.this.dialog.dismiss();
            }
        });
        // Showing is delayed by 200 ms, after the menu dismissed just above. The runnable reads
        // the field when it runs, so it shows whatever dialog is current at that moment.
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();                
            }
        }, 200);
        
    }
    
    private void openCreateGroup() {
        // Empty id and name plus type 6 set up QuestionGroupNameFragment for creating a group; its
        // save callback leads to onGroupCreated and a full refresh.
        Bundle args = new Bundle();
        args.putString("groupid", "");
        args.putString("groupname", "");
        args.putString("title", "新建题组");
        args.putInt("type", 6);
        QuestionGroupNameFragment fragment = (QuestionGroupNameFragment) QuestionGroupNameFragment.newFragment(getActivity(), QuestionGroupNameFragment.class, args);
        fragment.setCallback(new QuestionGroupNameFragment.OnNameSavedListener() {
            @Override
            public void onNameSaved(QuestionGroup group) {
                onGroupCreated(group);
            }
        });
        navigateTo(fragment);
    }
    
    private void openGroupList(QuestionGroup q) {
        Bundle args = new Bundle();
        // The group travels to PackageWebListFragment as a Serializable argument under groupItem.
        args.putSerializable("groupItem", q);
        PackageWebListFragment fragment = (PackageWebListFragment) Fragment.instantiate(getActivity(), PackageWebListFragment.class.getName(), args);
        fragment.setGroupChangeListener(packageListListener);
        navigateTo(fragment);
    }

    class GroupAdapter extends ArrayListAdapter<QuestionGroup> {
        public GroupAdapter(Context context) {
            super(context);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated once per recycled row, and their child lookups are kept in a
            // GroupViewHolder tag.
            if(convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_person_group_item, null);
                GroupViewHolder holder = new GroupViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.person_group_item_name);
                holder.numView = (TextView) convertView.findViewById(R.id.person_group_item_num);
                holder.dividerView = convertView.findViewById(R.id.divider_line);
                holder.emptyView = convertView.findViewById(R.id.assign_person_list_empty);
                holder.itemLayout = convertView.findViewById(R.id.person_group_item_layout);
                convertView.setTag(holder);
            }
            
            GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
            QuestionGroup group = getItem(position);
            // Both branches set the visibility of emptyView and itemLayout explicitly, because a
            // recycled view may still carry the state of the other kind of row.
            if(group.isEmptyItem) {
                holder.emptyView.setVisibility(View.VISIBLE);
                holder.itemLayout.setVisibility(View.GONE);
            }
            else { 
                holder.emptyView.setVisibility(View.GONE);
                holder.itemLayout.setVisibility(View.VISIBLE);
                holder.nameView.setText(group.name);
                holder.numView.setText(group.questionCount);
                // The divider is hidden only on the last row. With three groups, position 2 equals
                // getCount() - 1, so that row has no divider and rows 0 and 1 keep theirs.
                if(position == getCount() - 1) {
                    holder.dividerView.setVisibility(View.GONE);
                }
                else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    } 
    
    class GroupViewHolder {
        public TextView nameView, numView;
        public View dividerView, emptyView;
        public View itemLayout;
    }
    
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EventLogger.logEvent("b_my_question_group", null);
            // the first two rows are list headers
            if(position > 1) {
                try {
                    // Subtracting 2 maps the list position to a group index: position 2 opens
                    // groups.get(0). When only the empty placeholder is shown, groups is empty, so
                    // get throws and the catch absorbs the throw without opening anything.
                    openGroupList(personalData.groups.get(position-2));
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            }
            
        }
    };
    
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The bounds check keeps the index within 0 to groups.size() - 1, so header rows, the
            // footer and the empty placeholder never open the menu.
            if(position > listView.getHeaderViewsCount() - 1 && personalData != null
                    && position - listView.getHeaderViewsCount() < personalData.groups.size()) {
                showGroupMenu(personalData.groups.get(position - listView.getHeaderViewsCount()));
            }
            // Returning true consumes the long press, so no ordinary item click is delivered for
            // it as well.
            return true;
        }
    };
    
    /**
     * Set through setOuterScroller, possibly before the list exists; onViewCreatedImpl attaches
     * these values when it builds the list.
     */
    protected OuterScroller outerScroller;
    protected int scrollOffset;
    @Override
    public void setOuterScroller(OuterScroller outerScroller, int scrollOffset) {
        // Repeated calls with the same scroller and offset return without reattaching.
        if (outerScroller == this.outerScroller && scrollOffset == this.scrollOffset)
            return;

        this.outerScroller = outerScroller;
        this.scrollOffset = scrollOffset;

        // Before onViewCreatedImpl has run, listView is null, so the values are only stored here.
        if (getListView() == null)
            return;

        getListView().attachOuterScroller(this.outerScroller, this.scrollOffset);
    }
    
    public HeaderScrollView getListView() {
        return listView;
    }
    
    @Override
    public void onGetCache(int action, int actionType, BaseResult result) {
        super.onGetCache(action, actionType, result);
        if(action == ACTION_REFRESH) {
            personalData = (PersonalGroupData) result;
            bindData();
        }
    }

    @Override
    public void onGet(int action, int actionType, BaseResult result) {
        super.onGet(action, actionType, result);
        if(action == ACTION_REFRESH) {
            personalData = (PersonalGroupData) result;
            bindData();
        }
        else if(action == ACTION_ADD_QUESTION_GROUP) {
            onGroupCreated((QuestionGroup) result);
        }
        else if(action == ACTION_MODIFY_QUESTION_GROUP) {
            onGroupChanged((QuestionGroup) result);
        }
        else if(action == ACTION_DELETE_QUESTION_GROUP) {
            onGroupRemoved((QuestionGroup) result);
        }
        
    }

    @Override
    public void onFail(int action, int actionType, BaseResult result) {
        super.onFail(action, actionType, result);
    }

    @Override
    public void onPreAction(int action, int actionType) {
        getUIFragmentHelper().getLoadingView().showLoading();
    }
    
    @Override
    public BaseResult onProcess(int action, int actionType, Object... objects) {
        super.onProcess(action, actionType, objects);
        BaseResult result = null;
        if(action == ACTION_REFRESH) {
            String url = ApiUrls.getGroupsCollectsUrl(LoginUserHelper.getToken());
            ApiRequest<PersonalGroupData> request = new ApiRequest<PersonalGroupData>();
            // The same URL built in getCacheRequest, so the cached copy and the network result
            // describe the same request; -1l is passed through to ApiRequest.get unchanged.
            result = request.get(url, new PersonalGroupData(), -1l);
        }
        else if(action == ACTION_DELETE_QUESTION_GROUP) {
            // objects[0] is the group id; it goes into both the URL and the JSON body as group_id.
            String url = ApiUrls.getDeleteGroupUrl(LoginUserHelper.getToken(), (String) objects[0]);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("group_id", (String) objects[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String requestJson = jsonObject.toString();
            if(TextUtils.isEmpty(requestJson)) {
                
            }
            else {
                ApiRequest<QuestionGroup> request = new ApiRequest<QuestionGroup>();
                QuestionGroup q = request.post(url, requestJson, new QuestionGroup());
                result = q;
                // The requested id is written onto the response object, so onGroupRemoved receives
                // the id of the deleted group whatever the server returned in that field.
                q.groupId = (String) objects[0];
            }
        }
        else if(action == ACTION_MODIFY_QUESTION_GROUP) {
            // objects[0] is the new name and objects[1] the group id. For example, ("Algebra",
            // "g7") posts {"name":"Algebra","group_id":"g7"}.
            String url = ApiUrls.getEditGroupUrl(LoginUserHelper.getToken());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", (String) objects[0]);
                jsonObject.put("group_id", (String) objects[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String requestJson = jsonObject.toString();
            if(TextUtils.isEmpty(requestJson)) {
                
            }
            else {
                ApiRequest<QuestionGroup> request = new ApiRequest<QuestionGroup>();
                QuestionGroup q = request.post(url, requestJson, new QuestionGroup());
                result = q;
                // Both values are copied back onto the result, so onGroupChanged receives the
                // edited name and id.
                q.groupId = (String) objects[1];
                q.name = (String) objects[0];
            }
        }
        return result;
    }

    @Override
    public DataRequest getCacheRequest(int action, int actionType, Object... objects) {
        if(action == ACTION_REFRESH) {
            String url = ApiUrls.getGroupsCollectsUrl(LoginUserHelper.getToken());
            return new DataRequest(url, new PersonalGroupData());
        }
        else {
            return super.getCacheRequest(action, actionType, objects);
        }
    }



    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if(changeReceiver != null)
            ReceiverUtil.unregisterReceiver(changeReceiver);
        if(loginManager != null)
            loginManager.getLoginObserver().removeListener(loginListener);
    }
    
    /**
     * Action codes shared by loadData, onProcess, onGet and getCacheRequest to tell requests
     * apart; each value must stay unique.
     */
    private static final int ACTION_REFRESH = 1;
    private static final int ACTION_ADD_QUESTION_GROUP = 2;
    private static final int ACTION_MODIFY_QUESTION_GROUP = 3;
    private static final int ACTION_DELETE_QUESTION_GROUP = 4;
    
    /**
     * Passed as sourceType when opening the collected-homework screen.
     */
    private static final int SUBWEBTYPE_TOPIC = 50;
}
