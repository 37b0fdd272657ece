/*
 * Shows a homework's student ranking in a ListView and keeps a shared collapsible top layout in
 * step with how far the list has scrolled. After the views are created, a touch listener and a
 * scroll listener turn the blank header's top edge into an offset clamped to 0..headHeight. They
 * scroll topLayout to that offset and report it to offsetListener. Loading goes through onProcess,
 * which fetches the ranking by homework id and login token, and then onGet, which refills the
 * shared rankList and resizes the blank footer. The parent must call setTopLayout and
 * setOffsetListener before scrolling starts.
 */
package com.cyvorio.teacher.modules.students.hmkresultrank;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.RankData;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.teacher.widgets.OnlineTopLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeworkRankFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    /**
     * Read from the arguments in onCreateImpl; used both in the request URL and by the adapter.
     */
    private String homeworkId;
    /**
     * Largest offset, in pixels, the top layout is scrolled to; every offset sent to topLayout is
     * clamped to 0..headHeight.
     */
    private int headHeight;
    /**
     * Gap left above list position 1 when resetScrollPosition brings the rows back.
     */
    private int headTabHeight;
    private OnlineTopLayout topLayout;
    private FragmentSwitcher offsetListener;
    private View headerView;
    private View footerView;
    private ListView listView;
    /**
     * Stays false until both listeners are installed at the end of onViewCreatedImpl; until then
     * the listeners ignore every event.
     */
    private boolean ready;
    /**
     * True while a finger is down or moving; decides whether onScroll follows the finger or a
     * fling.
     */
    private boolean touching;
    private RankListAdapter adapter;
    /**
     * The adapter gets this same list instance, so onGet edits it in place instead of replacing
     * it.
     */
    private List<RankData.RankItem> rankList = new ArrayList<>();


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Assumes arguments were supplied; the parent passes "homework_id".
        homeworkId = getArguments().getString("homework_id");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_homework_rank_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        headHeight = getResources().getDimensionPixelSize(R.dimen.result_blank_head_height);
        headTabHeight = getResources().getDimensionPixelSize(R.dimen.result_blank_head_tab);
        // Header and footer use the same blank layout. The header's top edge measures how far the
        // list has scrolled, and the footer is resized so short lists can still scroll the header
        // away.
        headerView = View.inflate(getActivity(), R.layout.layout_result_blank_head, null);
        footerView = View.inflate(getActivity(), R.layout.layout_result_blank_head, null);
        listView = (ListView) view.findViewById(R.id.rank_listview);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        adapter = new RankListAdapter(getActivity(), homeworkId, rankList);
        listView.setAdapter(adapter);
        // Returns false so the ListView still handles every event; the listener only records
        // whether the user is driving the scroll.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ready) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            touching = true;
                            break;
                        case MotionEvent.ACTION_DOWN:
                            touching = true;
                            break;
                        // ACTION_UP, ACTION_CANCEL and other actions end the touch, so later
                        // scrolling is treated as a fling or settling.
                        default:
                            touching = false;
                            break;
                    }
                }
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Last reported scroll state, kept so onScroll can tell a fling from other non-touch
            // scrolling.
            int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!ready) {
                    return;
                }
                this.scrollState = scrollState;
                int count = view.getFirstVisiblePosition();
                int scrollY = headerView.getTop();
                // Distance the header has moved above the list's top: a header top of -40 gives an
                // offset of 40.
                int offset = 0 - scrollY;
                // When the scroll goes idle or is touch-driven, the top layout is snapped only if
                // the list is back at position 0 with offset 0. For example, with headHeight 200
                // and a header pulled down to top 15, the offset is -15 and clamps to 0.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    offset = Math.max(0, Math.min(headHeight, offset));
                    if (count == 0 && offset == 0 && topLayout != null) {
                        topLayout.stopScroll();
                        topLayout.scrollTo(0, offset);
                        topLayout.invalidate();
                        if (offsetListener != null) {
                            offsetListener.onOffsetChanged(HomeworkRankFragment.this, offset);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!ready) {
                    return;
                }
                int headerTop = headerView.getTop();
                try {
                    int offset = 0 - headerTop;
                    if (touching) {
                        // Once the header is off screen (firstVisibleItem > 0), its top no longer
                        // tracks the scroll, so the full headHeight is used. With headHeight 200,
                        // a header top of -80 gives 80, and first item 3 gives 200.
                        int move = firstVisibleItem > 0 ? headHeight : Math.min(headHeight, offset);
                        move = Math.max(0, move);
                        // Skips the update only when the layout is already at or past headHeight
                        // and the move is 0.
                        if (topLayout.getScrollY() < headHeight || move > 0) {
                            topLayout.stopScroll();
                            topLayout.scrollTo(0, move);
                            if (offsetListener != null) {
                                offsetListener.onOffsetChanged(HomeworkRankFragment.this, move);
                            }
                        }
                        topLayout.invalidate();
                    } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        offset = Math.max(0, Math.min(headHeight, offset));
                        if (firstVisibleItem == 0) {
                            topLayout.stopScroll();
                            topLayout.scrollTo(0, offset);
                            if (offsetListener != null) {
                                offsetListener.onOffsetChanged(HomeworkRankFragment.this, offset);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Set last so neither listener acts on partly built state.
        ready = true;
        // Starts the framework load. The request runs in onProcess, and the result arrives in
        // onGet or onFail.
        loadDefaultData(1, new Object[]{new RankData()});
    }

    public void setOffsetListener(FragmentSwitcher offsetListener) {
        this.offsetListener = offsetListener;
    }

    public void setTopLayout(OnlineTopLayout topLayout) {
        this.topLayout = topLayout;
    }

    /**
     * Expands the top layout and scrolls so list position 1, the first rank row after the header,
     * sits headTabHeight from the top. The branches pick the scroll call by API level.
     */
    @SuppressLint("NewApi")
    public void resetScrollPosition() {
        if (topLayout != null) {
            topLayout.expand();
        }
        if (listView != null) {
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                listView.smoothScrollToPositionFromTop(1, headTabHeight);
            } else if (android.os.Build.VERSION.SDK_INT >= 8) {
                listView.smoothScrollToPosition(1, headTabHeight);
            } else {
                listView.setSelectionFromTop(1, headTabHeight);
            }
        }
    }

    @Override
    public BaseResult onProcess(int action, int type, Object... params) {
        // The login service is looked up by name; without it the request falls back to the base
        // class.
        LoginService loginService = (LoginService) getActivity().getSystemService("com.knownbox.wb.teacher_login_service");
        BaseResult result = null;
        if (loginService != null) {
            // Builds the URL from the homework id and the user's token; the response is parsed
            // into a new RankData.
            String reqUrl = ApiUrls.getStudentListUrl(homeworkId, loginService.getLoginUser().token);
            result = new ApiRequest<>().get(reqUrl, new RankData(), -1);
        } else {
            result = super.onProcess(action, type, params);
        }
        return result;
    }

    @Override
    public void onGet(int action, int type, BaseResult result) {
        super.onGet(action, type, result);
        if (action == 0) {
            RankData rankData = (RankData) result;
            // A missing or empty ranking leaves the current rows as they are; only a non-empty
            // list replaces them.
            if (rankData.getRankList() != null && rankData.getRankList().size() > 0) {
                if (rankList != null) {
                    rankList.clear();
                    rankList.addAll(rankData.getRankList());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Runs after the row count changes, because the footer height depends on it.
                    updateFooterHeight();
                }
            }
        }
    }

    @Override
    public void onFail(int action, int type, BaseResult result) {
        super.onFail(action, type, result);
        // On failure the empty-state view shows a no-ranking message.
        if (action == 0) {
            getUIFragmentHelper().getEmptyStateView().showEmpty("暂无排名信息");
        }
    }

    // Sizes the blank footer from the screen height minus the space the rank rows take.
    private void updateFooterHeight() {
        if (adapter != null) {
            ViewGroup.LayoutParams params = footerView.getLayoutParams();
            int count = adapter.getCount();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenHeight = dm.heightPixels;
            float density = dm.density;
            // Screen height minus 70dp, minus 130dp for each row after the first. For example, at
            // 1920px, density 3 and 5 rows: 1920 − 210 = 1710, then 1710 − 4·390 = 150px.
            int footerHeight = (int) ((int) (screenHeight - 70 * density) - (count - 1) * 130 * density);
            params.height = footerHeight;
            footerView.setLayoutParams(params);
        }
    }
}
