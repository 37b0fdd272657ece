/*
 * Lists recommended question groups of one group type for a teaching id and textbook id, and opens
 * a package list when a group is tapped. Loading goes through the base fragment's cycle:
 * loadDefaultData starts it, onPreAction shows loading, getCacheRequest and onProcess build the
 * same request, and onGetCache and onGet bind the result to the list. Accounts with a virtual
 * token see a login hint that opens the login screen. A login listener added in onCreateImpl and
 * removed in onDestroyImpl refreshes the ids from the logged-in user, reloads the list and
 * broadcasts a recommend refresh.
 */
package com.cyvorio.teacher.modules.homework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.bean.RecommendGroupListInfo;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.homework.adapter.GroupListAdapter;
import com.cyvorio.teacher.modules.homework.assign.PackageWebListFragment;
import com.cyvorio.teacher.modules.login.LoginFragment;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.teacher.modules.login.service.LoginStateListener2;

public class RecommendMoreListFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    private String teachingId;
    private String textbookId;
    /**登录相关*/
    private LoginService loginService;

    private GroupListAdapter adapter;

    private RecommendGroupListInfo recommendData;

    /**
     * Comes from the "grouptype" argument and is -1 when that is missing; it is sent in the
     * request URL and stamped on each tapped group.
     */
    private int groupType;

    private RelativeLayout loginHintLayout;


    /**
     * The list's group type is written onto the tapped item before it is passed on, so the package
     * list receives it with the group.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            QuestionGroup item = adapter.getItem(position);
            item.groupType = groupType;
            Bundle bundle = new Bundle();
            bundle.putSerializable("groupItem", item);
            PackageWebListFragment fragment = (PackageWebListFragment) PackageWebListFragment.newFragment(getActivity(), PackageWebListFragment.class, bundle);
            navigateTo(fragment);
        }
    };

    /**
     * 登录状态监听器
     */
    private LoginStateListener2 loginStateListener = new LoginStateListener2() {

        @Override
        public void onLogin(final UserItem userInfo) {
            // The hint, the ids and the reload run in a posted runnable instead of directly inside
            // the login callback.
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    loginHintLayout.setVisibility(View.GONE);
                    UserItem userItem = LoginUserHelper.getLoginUser();
                    // From now on requests use the logged-in user's ids instead of those from the
                    // arguments.
                    teachingId = userItem.teachingId;
                    textbookId = userItem.textbookId;
                    loadDefaultData(1);
                    BroadcastSender.sendRecommendRefresh();
                }
            });
        }

        @Override
        public void onLogout(UserItem userInfo) {
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        groupType = getArguments().getInt("grouptype", -1);
        teachingId = getArguments().getString("teachingId");
        // The textbook id arrives under the "jiaocaiId" argument key.
        textbookId = getArguments().getString("jiaocaiId");
        loginService = (LoginService) getService("com.knownbox.wb.teacher_login_service");
        loginService.getLoginObserver().addListener(loginStateListener);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View view = View.inflate(getActivity(), R.layout.layout_recommend_more_list, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getUIFragmentHelper().getTitleBarView().setTitle(getArguments().getString("groupName"));
        ListView listView = (ListView) view.findViewById(R.id.more_recommend_list);
        adapter = new GroupListAdapter(getActivity(), groupType);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        loginHintLayout = (RelativeLayout) view.findViewById(R.id.layout_login_tophint);
        // 是否为虚拟账号
        if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
            loginHintLayout.setVisibility(View.VISIBLE);
        } else {
            loginHintLayout.setVisibility(View.GONE);
        }
        loginHintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginFragment();
            }
        });

        // Starts the first load as page 1; a successful login runs the same call again.
        loadDefaultData(1);
    }

    @Override
    public void onPreAction(int action, int pageNo) {
        getUIFragmentHelper().getLoadingStateView().showLoading();
    }

    @Override
    public DataRequest getCacheRequest(int action, int pageNo, Object... objects) {
        // Built from the same URL as onProcess, so the cached result and the fresh result answer
        // the same request.
        return new DataRequest(ApiUrls.getRecommendGroupListUrl(String.valueOf(groupType),teachingId, textbookId, LoginUserHelper.getToken()),new RecommendGroupListInfo());
    }

    @Override
    public BaseResult onProcess(int action, int pageNo, Object... objects) {
        super.onProcess(action, pageNo, objects);
        String url = ApiUrls.getRecommendGroupListUrl(String.valueOf(groupType), teachingId, textbookId, LoginUserHelper.getToken());
        // The network result is cast to the same type that onGet later expects.
        return (RecommendGroupListInfo) new ApiRequest<>().get(url, new RecommendGroupListInfo(), -1L);
    }

    @Override
    public void onGetCache(int action, int pageNo, BaseResult result) {
        super.onGetCache(action, pageNo, result);
        // Cached and fresh results go through the same path: each replaces recommendData and
        // rebinds the list.
        recommendData = (RecommendGroupListInfo) result;
        bindData();
    }

    private void bindData() {
        // Replaces the adapter's items with the group list of the latest result.
        adapter.setItems(recommendData.groups);
    }

    @Override
    public void onGet(int action, int pageNo, BaseResult result, Object... objects) {
        super.onGet(action, pageNo, result, objects);
        recommendData = (RecommendGroupListInfo) result;
        bindData();
    }

    @Override
    public void onFail(int action, int pageNo, BaseResult result, Object... objects) {
        super.onFail(action, pageNo, result, objects);
        // Only clears the loading state; anything already bound, such as cached groups, stays on
        // screen.
        showContent();
    }


    /**
     * 打开登录界面
     */
    private void openLoginFragment() {
        LoginFragment loginFragment = (LoginFragment) Fragment.instantiate(getActivity(), LoginFragment.class.getName(), null);
        navigateTo(loginFragment);
    }


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (loginService != null) {
            // Removing the listener stops later logins from updating this fragment's views.
            loginService.getLoginObserver().removeListener(loginStateListener);
        }
    }
}
