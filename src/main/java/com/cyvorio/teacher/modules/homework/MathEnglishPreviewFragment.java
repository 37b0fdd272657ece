/*
 * Shows a preview of sections and their question packages in one scrolling list. onViewCreatedImpl
 * builds the list with its header and footer and starts the section load. When that result
 * arrives, applySections picks a section, stores its id in preferences and starts the package
 * load. Cached and network package results both go through refreshPackageList, which fills
 * SectionListAdapter; each of its rows nests a PackageListAdapter of question groups. Login events
 * re-run the section load, and the header link lets the user pick another section. outerScroller
 * and scrollOffset are kept in the fragment so the list can be attached to an outer header
 * scroller whenever both exist.
 */
package com.cyvorio.teacher.modules.homework;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.MainBankConfig;
import com.cyvorio.teacher.base.bean.PackageListResult;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.bean.SectionInfo;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.homework.assign.PackageWebListFragment;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.teacher.modules.login.service.LoginStateListener;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollListener;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollView;
import com.cyvorio.teacher.widgets.headerviewpager.InnerListView;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * The HeaderScrollListener side is setOuterScroller together with getListView, which exposes the
 * inner list to the outer header view pager.
 */
public class MathEnglishPreviewFragment extends BaseUIFragment<FragmentWidgetAccessor> implements HeaderScrollListener {


    private TextView titleText;
    private InnerListView listView;
    private TextView modifyText;

    /**
     * These action codes are passed to loadData and compared in getCacheRequest, onProcess,
     * onGetCache and onGet to tell the two requests apart.
     */
    private final int sectionLoadType = 0;
    private final int packageLoadType = 1;

    /**
     * Holds the last section result from onGet; the header's modify link passes it to the selector
     * only when it has sections.
     */
    private MainBankConfig sectionData;
    private List<MainBankConfig.SectionInfo> sections;
    /**
     * It is set by applySections or by the section selector. refreshPackageList reads its name
     * without a null check, so it must be set before any package result is shown.
     */
    private MainBankConfig.SectionInfo selectedSection;

    /**
     * Latest package result, from the cache or the network; it stays null until the first package
     * load returns.
     */
    private PackageListResult packageList;
    private SectionListAdapter sectionAdapter;

    private LoginService loginService;


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The cast requires the layout's groups_list view to be an InnerListView, since
        // attachOuterScroller and getListView depend on it.
        listView = (InnerListView) view.findViewById(R.id.groups_list);
        // outerScroller may still be null here. setOuterScroller applies later values once
        // listView exists.
        listView.attachOuterScroller(outerScroller, scrollOffset);

        // The header and footer are added before setAdapter below, which older ListView versions
        // require.
        View emptyFooterView = View.inflate(getActivity(), R.layout.layout_basket_footer_empty, null);
        listView.addFooterView(emptyFooterView);

        View headView = View.inflate(getActivity(), R.layout.layout_common_listview_top, null);
        listView.addHeaderView(headView);
        titleText = (TextView) headView.findViewById(R.id.head_title);
        modifyText = (TextView) headView.findViewById(R.id.head_title_modify);
        modifyText.setText("修改章节");
        modifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // When no sections have loaded, the selector is opened with an empty bundle.
                if (null != sectionData && sectionData.sections != null && sectionData.sections.size() > 0)
                    bundle.putSerializable("sectioninfo", sectionData);
                SelectSectionFragment fragment = (SelectSectionFragment) SelectSectionFragment.newFragment(getActivity(), SelectSectionFragment.class, bundle, AnimType.RIGHT_TO_LEFT);
                fragment.setOnSectionSelectListener(new SelectSectionFragment.OnSectionSelectListener() {
                    @Override
                    public void onSectionSelected(MainBankConfig.SectionInfo sectionInfo) {
                        // Both the delayed refresh and the package load below read this field, so
                        // it must be assigned first.
                        selectedSection = sectionInfo;
                        // The delayed refresh updates the title to the new section name right
                        // away, but it shows whatever packageList holds at that moment until onGet
                        // delivers the new result.
                        HandlerUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshPackageList();
                            }
                        }, 100);
                        // The package load starts at once, while refreshPackageList runs 100 ms later on
                        // the handler.
                        loadData(packageLoadType, 1, selectedSection.sectionId);

                    }
                });
                // Registering the listener before navigating means a selection made in the opened
                // fragment always reaches this one.
                navigateTo(fragment);
            }
        });

        sectionAdapter = new SectionListAdapter(getActivity());
        listView.setAdapter(sectionAdapter);

        // The section load takes no extra argument; only package loads carry a section id.
        loadData(sectionLoadType, 1);

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_recommend_question, null);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleBarVisible(false);
        // The login service is looked up by name through getSystemService and cast. Its listener
        // is added here and removed in onDestroyImpl.
        loginService = (LoginService) getActivity().getSystemService("com.knownbox.wb.teacher_login_service");
        loginService.getLoginObserver().addListener(loginListener);
    }

    /**
     * Both a successful and a failed login reload the sections. The reload is posted through
     * HandlerUtils instead of running inside the observer callback.
     */
    private LoginStateListener loginListener = new LoginStateListener() {
        @Override
        public void onLogin(UserItem item) {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    loadData(sectionLoadType, 1);
                }
            });
        }


        @Override
        public void onLoginFailed(String s) {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    loadData(sectionLoadType, 1);
                }
            });
        }
    };

    @Override
    public void onPreAction(int action, int type) {
    }

    /**
     * Only package loads have a cache request. objects[0] must be the section id as a String;
     * section loads return null and get no cached result.
     */
    @Override
    public DataRequest getCacheRequest(int action, int type, Object... objects) {
        if (action == packageLoadType) {
            return new DataRequest(ApiUrls.getSectionPackageListUrl(LoginUserHelper.getToken(), (String) objects[0]), new PackageListResult());
        }
        return null;
    }

    /**
     * Runs the request for the given action. A package load needs the section id in objects[0];
     * any other action code yields a null result.
     */
    @Override
    public BaseResult onProcess(int action, int type, Object... objects) {
        super.onProcess(action, type, objects);
        BaseResult result = null;
        if (action == packageLoadType) {
            ApiRequest<PackageListResult> request = new ApiRequest<PackageListResult>();
            String url = ApiUrls.getSectionPackageListUrl(LoginUserHelper.getToken(), (String) objects[0]);
            result = request.get(url, new PackageListResult(), -1);
        } else if (action == sectionLoadType) {
            ApiRequest<MainBankConfig> request = new ApiRequest<MainBankConfig>();
            String url = ApiUrls.getPreviewSectionListUrl(LoginUserHelper.getToken());
            result = request.get(url, new MainBankConfig(), -1);
        }
        return result;
    }


    /**
     * A cached package list is shown first, and onGet later replaces it with the network result.
     */
    @Override
    public void onGetCache(int action, int type, BaseResult baseResult) {
        super.onGetCache(action, type, baseResult);
        if (action == packageLoadType) {
            packageList = (PackageListResult) baseResult;
            refreshPackageList();
        }
    }

    @Override
    public void onGet(int action, int type, BaseResult baseResult, Object... objects) {
        super.onGet(action, type, baseResult, objects);
        if (action == packageLoadType) {
            packageList = (PackageListResult) baseResult;
            refreshPackageList();
        } else if (action == sectionLoadType) {
            sectionData = (MainBankConfig) baseResult;
            applySections();
        }
    }

    /**
     * When the result is null or has no section items, a single placeholder item is shown, and
     * SectionListAdapter renders it as the empty layout.
     */
    private void refreshPackageList() {
        titleText.setText(selectedSection.sectionName);
        if (packageList != null && packageList.sectionItems.size() > 0) {
            sectionAdapter.setItems(packageList.sectionItems);
        } else {
            List<SectionInfo.SectionItem> tmp = new ArrayList<SectionInfo.SectionItem>();
            SectionInfo.SectionItem item = new SectionInfo.SectionItem();
            item.isEmpty = true;
            item.emptyTip = "该章节下暂无内容";
            tmp.add(item);
            sectionAdapter.setItems(tmp);
        }
    }

    /**
     * This picks the saved section when its id is present, or else the first one. Example: saved
     * id "s2" and section ids [s1, s2, s3] select index 1; an empty or unknown id selects index 0.
     * The chosen id is saved again, so the next load starts on the same section.
     */
    private void applySections() {
        if (sectionData.sections != null && sectionData.sections.size() > 0) {
            sections = sectionData.sections;
            String selectedId = PreferenceUtils.getString("tiku_preview_package_section_id", "");
            int selectedIdx = 0;
            if (!TextUtils.isEmpty(selectedId)) {
                for (int i = 0; i < sections.size(); i++) {
                    if (selectedId.equals(sections.get(i).sectionId)) {
                        selectedIdx = i;
                        break;
                    }
                }
            }
            selectedSection = sections.get(selectedIdx);
            titleText.setText(selectedSection.sectionName);
            PreferenceUtils.putString("tiku_preview_package_section_id", selectedSection.sectionId);
            // The package list for the chosen section is requested only here and from the selector
            // callback.
            loadData(packageLoadType, 1, selectedSection.sectionId);

        } else {
            // With no sections, only the empty placeholder is shown and no package load is
            // started.
            titleText.setText("暂无章节");
            List<SectionInfo.SectionItem> tmp = new ArrayList<SectionInfo.SectionItem>();
            SectionInfo.SectionItem item = new SectionInfo.SectionItem();
            item.isEmpty = true;
            item.emptyTip = "暂无章节相关信息";
            tmp.add(item);
            sectionAdapter.setItems(tmp);

        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // This removes the listener that onCreateImpl registered, so login events stop calling
        // loadData on a destroyed fragment.
        if (loginService != null) {
            loginService.getLoginObserver().removeListener(loginListener);
        }
    }

    /**
     * These are stored even before listView exists; onViewCreatedImpl attaches them when the view
     * is built.
     */
    protected OuterScroller outerScroller;
    protected int scrollOffset;

    @Override
    public void setOuterScroller(OuterScroller parent, int initOffset) {
        // It reattaches only when the parent or the offset changes. getListView is null until
        // onViewCreatedImpl has run, and in that case only the fields are updated.
        if (parent != outerScroller || initOffset != scrollOffset) {
            outerScroller = parent;
            scrollOffset = initOffset;
            if (getListView() != null) {
                getListView().attachOuterScroller(outerScroller, scrollOffset);
            }
        }
    }

    public HeaderScrollView getListView() {
        return listView;
    }

    /**
     * This adapter backs the outer list: each row is one section with its own nested list of
     * packages, or the single empty placeholder.
     */
    class SectionListAdapter extends ArrayListAdapter<SectionInfo.SectionItem> {

        public SectionListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SectionItemHolder holder = null;
            if (convertView == null) {
                holder = new SectionItemHolder();
                convertView = View.inflate(getActivity(), R.layout.layout_preview_section_item, null);
                holder.sectionName = (TextView) convertView.findViewById(R.id.section_name);
                holder.packageListView = (ListView) convertView.findViewById(R.id.common_listview);
                holder.emptyLayout = convertView.findViewById(R.id.empty_layout);
                holder.emptyText = (TextView) convertView.findViewById(R.id.empty_txt);
                holder.topLine = convertView.findViewById(R.id.top_line);
                convertView.setTag(holder);
            } else {
                holder = (SectionItemHolder) convertView.getTag();
            }
            SectionInfo.SectionItem sectionItem = getItem(position);
            // a single placeholder item shows the empty layout instead of a section
            if (getItems().size() == 1 && sectionItem.isEmpty) {
                holder.emptyLayout.setVisibility(View.VISIBLE);
                holder.emptyText.setText(sectionItem.emptyTip);
                holder.sectionName.setVisibility(View.GONE);
                holder.packageListView.setVisibility(View.GONE);
                // The empty row hides the top line as well, so no divider shows above the tip.
                holder.topLine.setVisibility(View.GONE);
            } else {
                holder.emptyLayout.setVisibility(View.GONE);
                holder.sectionName.setVisibility(View.VISIBLE);
                holder.packageListView.setVisibility(View.VISIBLE);

                holder.sectionName.setText(sectionItem.sectionName);
                // A new nested adapter is made on every bind, so a recycled row never keeps the
                // previous section's packages.
                PackageListAdapter adapter = new PackageListAdapter(getActivity());
                holder.packageListView.setAdapter(adapter);
                adapter.setItems(sectionItem.packages);
                // The first section row hides its divider; every later row shows it.
                if (position == 0) {
                    holder.topLine.setVisibility(View.GONE);
                } else {
                    holder.topLine.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        class SectionItemHolder {
            public TextView sectionName;
            public ListView packageListView;
            public View emptyLayout;
            public TextView emptyText;
            public View topLine;
        }
    }

    /**
     * This adapter is made per section row in SectionListAdapter.getView and shows that section's
     * question groups.
     */
    class PackageListAdapter extends ArrayListAdapter<QuestionGroup> {

        public PackageListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PackageItemHolder holder = null;
            if (convertView == null) {
                holder = new PackageItemHolder();
                convertView = View.inflate(getActivity(), R.layout.layout_section_package_list_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.rightDesc = (TextView) convertView.findViewById(R.id.right_desc);
                holder.leftDesc = (TextView) convertView.findViewById(R.id.left_desc);
                holder.topLine = convertView.findViewById(R.id.top_line);
                holder.itemLayout = convertView.findViewById(R.id.item_layout);
                convertView.setTag(holder);
            } else {
                holder = (PackageItemHolder) convertView.getTag();
            }
            final QuestionGroup questionGroup = getItem(position);
            holder.title.setText(questionGroup.title);
            // If both descriptions are empty, a default label is shown; if only one is present,
            // that one is shown; otherwise both are joined with two spaces. Example: "A" and "B"
            // give "A  B".
            if (TextUtils.isEmpty(questionGroup.firstDesc) && TextUtils.isEmpty(questionGroup.secondDesc)) {
                holder.leftDesc.setText("精选推荐");
            } else if (TextUtils.isEmpty(questionGroup.firstDesc) && !TextUtils.isEmpty(questionGroup.secondDesc)) {
                holder.leftDesc.setText(questionGroup.secondDesc);
            } else if (TextUtils.isEmpty(questionGroup.secondDesc) && !TextUtils.isEmpty(questionGroup.firstDesc)) {
                holder.leftDesc.setText(questionGroup.firstDesc);
            } else {
                holder.leftDesc.setText(questionGroup.firstDesc + "  " + questionGroup.secondDesc);
            }
            // rightDesc is hidden only when questionCount is empty and referenceCount is at most
            // 0. Otherwise it shows the count text, the reference text, or both joined with two
            // spaces. Example: questionCount "10" and referenceCount 3 show both parts.
            if (TextUtils.isEmpty(questionGroup.questionCount) && questionGroup.referenceCount <= 0) {
                holder.rightDesc.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(questionGroup.questionCount) && questionGroup.referenceCount <= 0) {
                holder.rightDesc.setVisibility(View.VISIBLE);
                holder.rightDesc.setText("共" + questionGroup.questionCount + "题");
            } else if (TextUtils.isEmpty(questionGroup.questionCount) && questionGroup.referenceCount > 0) {
                holder.rightDesc.setVisibility(View.VISIBLE);
                holder.rightDesc.setText(questionGroup.referenceCount + "人参考");
            } else {
                holder.rightDesc.setVisibility(View.VISIBLE);
                holder.rightDesc.setText("共" + questionGroup.questionCount + "题" + "  " + questionGroup.referenceCount + "人参考");
            }
            if (position == 0) {
                holder.topLine.setVisibility(View.GONE);
            } else {
                holder.topLine.setVisibility(View.VISIBLE);
            }

            // The listener is set again on each bind and captures the final questionGroup, so a
            // recycled row opens the group it is showing now.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("groupItem", questionGroup);
                    PackageWebListFragment fragment = (PackageWebListFragment) PackageWebListFragment.newFragment(getActivity(), PackageWebListFragment.class, bundle);
                    navigateTo(fragment);

                }
            });

            return convertView;
        }

    }

    /**
     * Its fields are filled once when a package row is inflated, then reused through the view tag.
     */
    class PackageItemHolder {
        public TextView title;
        public TextView rightDesc;
        public TextView leftDesc;
        public View topLine;
        public View itemLayout;
    }

    /**
     * Anything thrown by the base error handling is caught and printed, so a failing request does
     * not propagate an exception out of onError.
     */
    @Override
    public void onError(Throwable e) {
        try {
            super.onError(e);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

    }
}
