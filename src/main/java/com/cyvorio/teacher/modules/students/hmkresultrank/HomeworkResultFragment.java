/*
 * Shows one student's answer sheet in a scroll view and forwards its scroll offset to the shared
 * top layout and the parent's offset listener. The parent sets both through the setters, then
 * calls showResult when data arrives, which appends an AnswerSheetView. scrollToTop collapses the
 * top layout and returns the scroll view to the start.
 */
package com.cyvorio.teacher.modules.students.hmkresultrank;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.DataBean;
import com.cyvorio.teacher.base.bean.HomeworkDetailRequest;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.widgets.CustomScrollView;
import com.cyvorio.teacher.widgets.OnlineTopLayout;

public class HomeworkResultFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    private LinearLayout container;
    private CustomScrollView scrollView;
    private AnswerSheetView resultView;
    private OnlineTopLayout topLayout;
    private FragmentSwitcher offsetListener;
    private int headHeight;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_homework_result_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        container = (LinearLayout) view.findViewById(R.id.layout_result_container);
        scrollView = (CustomScrollView) view.findViewById(R.id.sv_result_container);
        scrollView.setOnScrollListener(new CustomScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(int offset) {
                try {
                    // Clamps to 0..headHeight: with headHeight 200, a scroll of 350 gives 200 and
                    // a negative one gives 0.
                    offset = Math.max(0, Math.min(headHeight, offset));
                    // Skips the update only when the layout is already at or past headHeight and
                    // the offset is 0.
                    if (topLayout.getScrollY() < headHeight || offset > 0) {
                        topLayout.stopScroll();
                        topLayout.scrollTo(0, offset);
                        if (offsetListener != null) {
                            offsetListener.onOffsetChanged(HomeworkResultFragment.this, offset);
                        }
                    }
                    topLayout.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Read after the listener is installed; the listener reads it at scroll time, so it has
        // its value by then.
        headHeight = getResources().getDimensionPixelSize(R.dimen.result_blank_head_height);
    }

    public void scrollToTop() {
        if (topLayout != null) {
            topLayout.collapse();
        }
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    public void setTopLayout(OnlineTopLayout topLayout) {
        this.topLayout = topLayout;
    }

    public void setOffsetListener(FragmentSwitcher offsetListener) {
        this.offsetListener = offsetListener;
    }

    public void showResult(HomeworkDetailRequest detailData, DataBean query) {
        resultView = new AnswerSheetView(this, detailData, query, true, true, false);
        // Each call appends another view; earlier answer sheets stay in the container.
        container.addView(resultView);
    }
}
