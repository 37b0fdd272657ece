/*
 * Shows a paged list from a subclass-built adapter, filled by loadData calls that use action 1 and
 * answered in onGet. The first load and each pull-to-refresh use type 1; type 2 pages are
 * requested when the last item becomes visible. onGet and onFail both clear the loading footer and
 * the refresh spinner. onCreateViewImpl must run before results arrive, because it creates the
 * adapter that onGet fills.
 */
package com.solsabex.framework.app.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.teacher.widgets.LoadMoreListView;
import com.cyvorio.teacher.widgets.pulltorefresh.PullToRefreshBase;
import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.network.BaseResult;

import java.util.List;

/**
 * A list page. Type-1 loads replace the items; later pages (type 2) append them.
 */
public abstract class ListFragment<T extends AnimationHost, I> extends BaseUIFragment<T> {

    /**
     * Action code given to loadData and checked in onGet; results for other actions are left to
     * the superclass.
     */
    private static final int ACTION_LIST = 1;

    protected ArrayListAdapter<I> listAdapter;

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    /**
     * loadingMore blocks a second page request while one is in flight; hasMore is cleared by an
     * empty later page and set again by a type-1 load.
     */
    private boolean loadMoreEnabled = true;
    private boolean loadingMore = false;
    private boolean hasMore = true;

    protected abstract ArrayListAdapter<I> createAdapter();

    public abstract List<I> parseResult(BaseResult result);

    /**
     * Hooks for a subclass to supply its own views; a null list makes onCreateViewImpl build both
     * the list and a refresh layout.
     */
    protected SwipeRefreshLayout findRefreshLayout() {
        return null;
    }

    protected LoadMoreListView findListView() {
        return null;
    }

    protected void onEmpty() {
        if (getEmptyView() != null) {
            getEmptyView().showEmpty();
        }
    }

    /**
     * Without findListView a refresh layout holding a new list is returned; otherwise the
     * subclass's own view holds the list and null is returned.
     */
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View root = null;
        listView = findListView();
        refreshLayout = findRefreshLayout();
        // With no list from the subclass, any refresh layout it returned is replaced by a new one
        // wrapping the new list.
        if (listView == null) {
            refreshLayout = new SwipeRefreshLayout(getActivity());
            listView = new LoadMoreListView(getActivity());
            refreshLayout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            root = refreshLayout;
        }
        // A subclass that supplies a list but no refresh layout gets no pull-to-refresh.
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadDefaultData();
                }
            });
        }
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // showLoadingMore sets loadingMore before the request, so repeated last-item
                // events send no further page loads until onGet or onFail clears it.
                if (loadMoreEnabled && hasMore && !loadingMore) {
                    showLoadingMore(true);
                    loadData(ACTION_LIST, 2);
                }
            }
        });
        listAdapter = createAdapter();
        listView.setAdapter(listAdapter);
        return root;
    }

    public void loadDefaultData() {
        loadData(ACTION_LIST, 1);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void showLoadingMore(boolean show) {
        loadingMore = show;
        if (listView != null) {
            listView.setLoadingFootVisible(show);
        }
    }

    @Override
    public void onGet(int action, int type, BaseResult result, Object... params) {
        super.onGet(action, type, result, params);
        if (action != ACTION_LIST) {
            return;
        }
        List<I> items = parseResult(result);
        if (listAdapter != null) {
            if (type == 1) {
                listAdapter.setItems(items);
                hasMore = true;
            } else if (items == null || items.isEmpty()) {
                hasMore = false;
            } else {
                listAdapter.addItems(items);
            }
        }
        stopRefreshing();
        // Emptiness is judged by the adapter count after the merge, so an empty type-2 page over
        // existing items does not call onEmpty.
        if (listAdapter == null || listAdapter.getCount() == 0) {
            onEmpty();
        }
    }

    @Override
    public void onFail(int action, int type, BaseResult result, Object... params) {
        super.onFail(action, type, result, params);
        // Items and hasMore stay as they were; only the indicators reset, so the next last-item
        // event requests the page again.
        stopRefreshing();
    }

    private void stopRefreshing() {
        showLoadingMore(false);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
