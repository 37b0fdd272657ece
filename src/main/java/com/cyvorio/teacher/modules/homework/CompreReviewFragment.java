/*
 * Shows a recommended paper group for comprehensive review, fetched for the publisher and textbook
 * values saved in preferences. onCreateImpl reads those values, and onViewCreatedImpl starts
 * loadData. getCacheRequest and onProcess then build the same URL from the login token and the two
 * values, and both the cached and the fresh PaperGroup go to RecommendAdapter. A login listener
 * rereads the preferences and reloads after a login or a user change. The listener is removed in
 * onDestroyImpl.
 */
package com.cyvorio.teacher.modules.homework;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.PaperGroup;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.homework.adapter.RecommendAdapter;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.teacher.modules.login.service.LoginStateListener;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollListener;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollView;
import com.cyvorio.teacher.widgets.headerviewpager.InnerListView;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScroller;

public class CompreReviewFragment extends BaseUIFragment<FragmentWidgetAccessor> implements HeaderScrollListener {

    /**
     * Request id passed as `what`; the data callbacks act only when it matches.
     */
    private final int mode = 0;

    private InnerListView listView;

    private RecommendAdapter adapter;

    private PaperGroup data;

    protected OuterScroller scroller;

    protected int scrollOffset;

    /**
     * Copied from preferences; besides the token these are the only inputs to the page URL, and
     * they stay as read until the login listener rereads them.
     */
    private String publisherValue;
    private String requireBookValue;
    private LoginService loginService;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setAnimationType(1);
        publisherValue = PreferenceUtils.getString("publisherValue");
        requireBookValue = PreferenceUtils.getString("requirebookValue");
        // The login service comes from the activity's getSystemService lookup under this name; the
        // listener added here is removed in onDestroyImpl.
        loginService = (LoginService) getActivity().getSystemService("com.knownbox.wb.teacher_login_service");
        loginService.getLoginObserver().addListener(loginListener);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_recommend_question, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);

        listView = (InnerListView) view.findViewById(R.id.groups_list);
        // Applies any scroller stored by setOuterScroller before the view existed.
        listView.attachOuterScroller(scroller, scrollOffset);
        listView.addFooterView(View.inflate(getActivity(), R.layout.layout_basket_footer_empty, null));
        adapter = new RecommendAdapter(this);
        listView.setAdapter(adapter);
        // No params are needed because the URL is built from the fields, not from the params.
        loadData(mode, 1, new Object[0]);
    }

    @Override
    public void onPreAction(int what, int tag) {

    }

    @Override
    public DataRequest getCacheRequest(int what, int tag, Object... params) {
        if (what == mode) {
            // Same URL as onProcess, so the cached and fresh results match the current publisher
            // and textbook values.
            return new DataRequest(ApiUrls.getComprehenPageUrl(LoginUserHelper.getToken(), publisherValue, requireBookValue), new PaperGroup());
        }
        return null;
    }

    @Override
    public BaseResult onProcess(int what, int tag, Object... params) {
        super.onProcess(what, tag, params);
        BaseResult baseResult = null;
        if (what == mode) {
            String url = ApiUrls.getComprehenPageUrl(LoginUserHelper.getToken(), publisherValue, requireBookValue);
            baseResult = new ApiRequest().get(url, new PaperGroup(), -1L);
        }
        return baseResult;
    }

    @Override
    public void onGetCache(int what, int tag, BaseResult baseResult) {
        super.onGetCache(what, tag, baseResult);
        if (what == mode) {
            data = (PaperGroup) baseResult;
            // The adapter receives the whole PaperGroup, first from the cache and again when the
            // network result arrives.
            adapter.setData(data);
        }
    }

    @Override
    public void onGet(int what, int tag, BaseResult baseResult, Object... params) {
        super.onGet(what, tag, baseResult, params);
        if (what == mode) {
            data = (PaperGroup) baseResult;
            adapter.setData(data);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (loginService != null) {
            loginService.getLoginObserver().removeListener(loginListener);
        }
    }

    @Override
    public void setOuterScroller(OuterScroller scroller, int offset) {
        // only re-attach the list when the scroller or offset actually changed
        if (scroller == this.scroller && offset == this.scrollOffset) {
            return;
        }
        this.scroller = scroller;
        this.scrollOffset = offset;
        // Before onViewCreatedImpl the list is null, so the values are only stored and attached
        // there.
        if (getListView() != null) {
            getListView().attachOuterScroller(this.scroller, this.scrollOffset);
        }
    }

    public HeaderScrollView getListView() {
        return listView;
    }

    @Override
    public void onError(Throwable throwable) {
        // Anything thrown by the base error handler is printed and dropped instead of propagating.
        try {
            super.onError(throwable);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    // reload with the stored textbook settings whenever the login state changes
    private LoginStateListener loginListener = new LoginStateListener() {
        @Override
        public void onLogin(UserItem loginUser) {
            // The values are reread before the reload is posted, so the reload builds its URL from
            // the current preferences.
            publisherValue = PreferenceUtils.getString("publisherValue");
            requireBookValue = PreferenceUtils.getString("requirebookValue");
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    loadData(mode,1, new Object[0]);
                }
            });
        }

        @Override
        public void onUserChanged(String subject) {
            publisherValue = PreferenceUtils.getString("publisherValue");
            requireBookValue = PreferenceUtils.getString("requirebookValue");
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    loadData(mode,1, new Object[0]);
                }
            });
        }
    };
}
