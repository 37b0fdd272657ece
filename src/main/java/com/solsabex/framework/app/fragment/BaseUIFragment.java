package com.solsabex.framework.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.network.cache.CacheTable;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.HandlerUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * BaseSubFragment + title bar + empty/loading views + the data-loading cycle.
 * loadData: onPreAction (UI) -> getCacheRequest/onGetCache -> onProcess (background) ->
 * onGet or onFail, then onRequestFinished (UI).
 */
public class BaseUIFragment<T extends AnimationHost> extends BaseSubFragment {

    /**
     * Values for setAnimationType and newFragment.
     */
    public static final class AnimType {
        public static final int RIGHT_TO_LEFT = 0;
        public static final int ANIM_NONE = 1;
        public static final int BOTTOM_TO_TOP = 2;
    }

    private static ViewBuilder viewBuilder;

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private T uiHelper;
    private TitleBar titleBar;
    private EmptyView emptyView;
    private LoadingView loadingView;

    private boolean titleBarVisible = true;
    private int animationType = AnimType.RIGHT_TO_LEFT;

    public static void setViewBuilder(ViewBuilder builder) {
        viewBuilder = builder;
    }

    public static <F extends BaseUIFragment<?>> F newFragment(Context context, Class<?> cls, Bundle args) {
        return newFragment(context, cls, args, AnimType.RIGHT_TO_LEFT);
    }

    @SuppressWarnings("unchecked")
    public static <F extends BaseUIFragment<?>> F newFragment(Context context, Class<?> cls, Bundle args, int animType) {
        F fragment = (F) Fragment.instantiate(context, cls.getName(), args);
        fragment.setAnimationType(animType);
        if (context instanceof Activity) {
            fragment.attach((Activity) context, null);
        }
        return fragment;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Keeps the keyboard hidden on entry and resizes the window when it appears.
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * The page body; it goes under the title bar.
     */
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View createContentView(ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TitleBar bar = getTitleBar();
        if (bar != null) {
            bar.setVisibility(titleBarVisible ? View.VISIBLE : View.GONE);
            root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        refreshMenu();
        FrameLayout body = new FrameLayout(getActivity());
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        View content = onCreateViewImpl(savedInstanceState);
        if (content != null) {
            // A page body with no background gets a white one and takes the touches aimed at it,
            // so the page below neither shows through nor gets them.
            if (content.getBackground() == null) {
                content.setBackgroundColor(Color.WHITE);
            }
            content.setClickable(true);
            body.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        EmptyView empty = getEmptyView();
        if (empty != null) {
            empty.setVisibility(View.GONE);
            body.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        LoadingView loading = getLoadingView();
        if (loading != null) {
            loading.setVisibility(View.GONE);
            body.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return root;
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The frame views leave the destroyed view and go into the next one; till then a late call
        // of the page that is gone (a retry, a posted load) reaches them and changes nothing shown.
        detach(titleBar);
        detach(emptyView);
        detach(loadingView);
    }

    private static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @SuppressWarnings("unchecked")
    public T getUIFragmentHelper() {
        if (uiHelper == null && getActivity() instanceof NavigateActivity) {
            uiHelper = (T) ((NavigateActivity) getActivity()).getAnimationHost(this);
        }
        return uiHelper;
    }

    public TitleBar getTitleBar() {
        if (titleBar == null && viewBuilder != null && getActivity() != null) {
            titleBar = viewBuilder.buildTitleBar(this);
        }
        return titleBar;
    }

    public EmptyView getEmptyView() {
        if (emptyView == null && viewBuilder != null && getActivity() != null) {
            emptyView = viewBuilder.buildEmptyView(this);
        }
        return emptyView;
    }

    public LoadingView getLoadingView() {
        if (loadingView == null && viewBuilder != null && getActivity() != null) {
            loadingView = viewBuilder.buildLoadingView(this);
        }
        return loadingView;
    }

    public void setTitleBarVisible(boolean visible) {
        titleBarVisible = visible;
        if (titleBar != null) {
            titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Every page's frame has its loading view; it shows while a first load (type 1) runs, so a
     * page that loads nothing isn't covered by it.
     */
    public void setLoadingEnabled(boolean enabled) {
    }

    /**
     * The menu button follows the page's menu items: shown when it has some, hidden when it has none.
     */
    public void setMenuEnabled(boolean enabled) {
        refreshMenu();
    }

    private void refreshMenu() {
        if (titleBar != null) {
            titleBar.refresh();
        }
    }

    public void setAnimationType(int type) {
        animationType = type;
    }

    public int getAnimationType() {
        return animationType;
    }

    /**
     * Anim resource played when this fragment is shown; 0 for none.
     */
    public int getEnterAnimation() {
        return FragmentAnimationManager.getInstance().getEnterAnimation(animationType);
    }

    public int getExitAnimation() {
        return FragmentAnimationManager.getInstance().getExitAnimation(animationType);
    }

    /**
     * Hides the loading and empty overlays.
     */
    public void showContent() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        hideLoading();
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the title bar's back button.
     */
    public void onClose() {
        finish();
    }

    public List<ShareMenuItem> getMenuItems() {
        return null;
    }

    public void onMenuItemClick(ShareMenuItem item) {

    }

    /**
     * Called by a tab host when the tab showing this page is tapped again.
     */
    public void onTabAction(int curr, int action) {
    }

    /**
     * The default request is task 0; the first argument is its load type.
     */
    public void loadDefaultData(int type, Object... params) {
        loadData(0, type, params);
    }

    /**
     * type 1 is the first load with the loading view; other types load silently (paging etc.).
     */
    public void loadData(final int action, final int type, final Object... params) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                onPreAction(action, type);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        runAction(action, type, params);
                    }
                });
            }
        });
    }

    private void runAction(final int action, final int type, final Object... params) {
        try {
            DataRequest request = getCacheRequest(action, type, params);
            if (request != null && request.url != null && request.result != null) {
                CacheTable table = DataBaseManager.getInstance().getTable(CacheTable.class);
                String json = table != null ? table.getCache(request.url, 0) : null;
                final BaseResult cached = request.result;
                // Only available answers are stored, so a stored one is delivered as it is.
                if (json != null) {
                    cached.parseJson(json);
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            onGetCache(action, type, cached);
                        }
                    });
                }
            }
        } catch (Throwable e) {
            debug("cache: " + e);
        }
        BaseResult result = null;
        try {
            result = onProcess(action, type, params);
        } catch (Throwable e) {
            // A failed request goes to onFail with no result.
            debug("process: " + e);
        }
        final BaseResult finalResult = result;
        deliver(new Runnable() {
            @Override
            public void run() {
                if (finalResult != null && finalResult.isAvailable()) {
                    onGet(action, type, finalResult, params);
                } else {
                    onFail(action, type, finalResult, params);
                }
                onRequestFinished(action, type, finalResult, params);
                refreshMenu();
            }
        });
    }

    /**
     * Runs r on the UI thread while the fragment is still attached.
     */
    private void deliver(final Runnable r) {
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                r.run();
            }
        });
    }

    private void runOnUi(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            HandlerUtils.post(r);
        }
    }

    public void onPreAction(int action, int type) {
        if (type == 1 && loadingView != null) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            loadingView.showLoading();
        }
    }

    /**
     * A non-null request makes the cached copy of that URL load first and go to onGetCache.
     */
    public DataRequest getCacheRequest(int action, int type, Object... params) {
        return null;
    }

    public void onGetCache(int action, int type, BaseResult result) {
        showContent();
    }

    /**
     * Runs off the UI thread.
     */
    public BaseResult onProcess(int action, int type, Object... params) {
        return null;
    }

    public void onGet(int action, int type, BaseResult result, Object... params) {
        onGet(action, type, result);
    }

    public void onGet(int action, int type, BaseResult result) {
        showContent();
    }

    public void onFail(int action, int type, BaseResult result, Object... params) {
        onFail(action, type, result);
    }

    /**
     * A first load (type 1) shows the error in the empty view; other loads show a toast.
     */
    public void onFail(int action, int type, BaseResult result) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String message = null;
        if (result != null && !TextUtils.isEmpty(result.getErrorCode())) {
            message = ErrorManager.getInstance().getErrorHint(result.getErrorCode(), result.getMessage());
        }
        if (type != 1) {
            hideLoading();
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
            return;
        }
        hideLoading();
        if (emptyView == null) {
            return;
        }
        if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            emptyView.showNoNetwork();
        } else if (TextUtils.isEmpty(message)) {
            emptyView.showEmpty();
        } else {
            emptyView.showError(message);
        }
    }

    public void onRequestFinished(int action, int type, BaseResult result, Object... params) {
        onRequestFinished(action, type, result);
    }

    public void onRequestFinished(int action, int type, BaseResult result) {

    }
}
