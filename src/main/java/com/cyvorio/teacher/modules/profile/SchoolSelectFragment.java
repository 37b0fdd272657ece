/*
 * Lists the schools of one city for picking, grouped under pinned section headers with a side
 * index bar. onCreateImpl reads the city and the current class name from the arguments.
 * onViewCreatedImpl shows the city name, starts SchoolSearchTask with the city code, and registers
 * a receiver for the school-changed action. Tapping a school only sends a broadcast; the fragment
 * closes when a broadcast with that action reaches its receiver. The not-found row opens
 * CreateSchoolFragment with the same city and class name. The receiver is unregistered in
 * onDestroyImpl.
 */
package com.cyvorio.teacher.modules.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.PinyinIndexModel;
import com.cyvorio.teacher.base.bean.TreeNode;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.login.searchschool.SchoolSearchCallback;
import com.cyvorio.teacher.modules.login.searchschool.SchoolSearchTask;
import com.cyvorio.teacher.widgets.pinned_listview.IndexBarView;
import com.cyvorio.teacher.widgets.pinned_listview.PinnedHeaderListView;
import com.cyvorio.teacher.widgets.pinned_listview.PinyinIndexAdapter;

import java.util.ArrayList;
import java.util.List;

public class SchoolSelectFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    private PinnedHeaderListView schoolList;
    private View notFoundView;
    private TextView cityNameText;
    /**
     * Must be non-null. Its remark is shown as the city name, and its code keys the search.
     */
    private TreeNode city;
    //当前所在的班级名称
    private String fromClazzName;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        city = (TreeNode) getArguments().getSerializable("city");
        // Not used here except to be passed on, either to the broadcast on selection or to
        // CreateSchoolFragment.
        fromClazzName = getArguments().getString("from_clazzName");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_school_select, null);
    }
    
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("选择学校");
        
        getUIFragmentHelper().getEmptyStateView().setEmptyMargin(78);

        schoolList = (PinnedHeaderListView) view
                .findViewById(R.id.dialog_choose_school_list);
        cityNameText = (TextView) view
                .findViewById(R.id.dialog_choose_school_city_name);
        cityNameText.setText(city.getRemark());
        schoolList.setOnItemClickListener(itemClickListener);
        notFoundView = view
                .findViewById(R.id.dialog_choose_school_not_found);
        notFoundView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openCreateSchool();
            }
        });
        loadSchools();
        // Registered here and unregistered in onDestroyImpl. The action string must match the one
        // checked in onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.teacher.action_school_chande");
        ReceiverUtil.registerReceiver(schoolChangeReceiver, filter);
    }

    private void openCreateSchool(){
        Bundle bundle=new Bundle();
        bundle.putSerializable("city",city);
        bundle.putString("from_clazzName", fromClazzName);
        navigateTo(CreateSchoolFragment.newFragment(getActivity(), CreateSchoolFragment.class,bundle));
    }

    private void loadSchools() {
        SchoolSearchTask schoolSearchTask = new SchoolSearchTask(new SchoolSearchCallback() {
            
            @Override
            public void onLoadSuccess(List<PinyinIndexModel> schools, ArrayList<Integer> sections,boolean searchEmpty) {
                // The task can finish after the fragment has left its activity, and then the
                // result is dropped.
                if (getActivity() == null) {
                    return;
                }
                // A non-empty list builds the whole pinned list. An empty one shows the no-result
                // view when searchEmpty is true, and a no-schools message otherwise.
                if (schools != null && schools.size() > 0) {
                    showContent();
                    // Converts the header height from dp to pixels: 23 dp at density 2.0 gives 46
                    // px, truncated by the int cast.
                    float density = getResources().getDisplayMetrics().density;

                    // A new adapter, pinned header, index bar and preview are built on each
                    // successful load.
                    PinyinIndexAdapter adapter = new PinyinIndexAdapter(getActivity(),
                            schools, sections);
                    schoolList.setAdapter(adapter);

                    LayoutInflater inflater = (LayoutInflater) getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View firstHeaderView = inflater.inflate(
                            R.layout.dialog_choose_school_section_row_view, schoolList,
                            false);
                    firstHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, (int) (23 * density)));
                    schoolList.setPinnedHeaderView(firstHeaderView);
                    IndexBarView indexBarView = (IndexBarView) inflater.inflate(R.layout.index_bar_view,
                            schoolList, false);
                    // The index bar gets the same schools and sections lists as the adapter.
                    indexBarView.setData(schoolList, schools, sections);
                    schoolList.setIndexBarView(indexBarView);
                    View preview = inflater.inflate(R.layout.index_bar_preview_view,
                            schoolList, false);
                    schoolList.setPreviewView(preview);
                    // The adapter also receives the list's scroll events.
                    schoolList.setOnScrollListener(adapter);
                } else {
                    if (searchEmpty) {
                        getUIFragmentHelper().getEmptyStateView().showNoResult();
                    } else {
                        getUIFragmentHelper().getEmptyStateView().showEmpty("暂无学校");
                    }
                }
            }

            @Override
            public void onLoadFailed() {
                // Every failure shows the same failure message in the empty view.
                getUIFragmentHelper().getEmptyStateView().showEmpty("加载失败");
            }
        });
        schoolSearchTask.execute(city.getCode());
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            PinyinIndexModel school = (PinyinIndexModel) parent
                    .getItemAtPosition(position);
            // This screen does not close here. It closes only when schoolChangeReceiver gets a
            // broadcast with the school-changed action.
            BroadcastSender.sendSchoolChanged(school, fromClazzName);
        }
    };


    BroadcastReceiver schoolChangeReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and other actions are ignored. Any matching broadcast closes the
            // screen, whichever code sent it.
            if (intent!=null){
                if (intent.getAction().equals("com.cyvorio.teacher.action_school_chande")){
                    finish();
                }
            }
        }
    };

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Pairs with the registration in onViewCreatedImpl.
        ReceiverUtil.unregisterReceiver(schoolChangeReceiver);
    }
}
