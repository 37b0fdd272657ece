/*
 * Supplies the framework with the app's own title bar, empty-state and loading widgets. Each
 * method builds the widget with the fragment's activity as its context and then links the widget
 * back to that fragment, so the fragment must be attached to an activity when these methods are
 * called.
 */
package com.cyvorio.teacher.modules.common;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.ViewBuilder;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;
import com.cyvorio.teacher.widgets.EmptyStateView;
import com.cyvorio.teacher.widgets.LoadingStateView;
import com.cyvorio.teacher.widgets.TitleBarView;

public class ViewFactory implements ViewBuilder {
    @Override
    public TitleBar buildTitleBar(BaseUIFragment<?> fragment) {
        TitleBarView tb = new TitleBarView(fragment.getActivity());
        tb.setBaseUIFragment(fragment);
        return tb;
    }

    @Override
    public EmptyView buildEmptyView(BaseUIFragment<?> fragment) {
        EmptyStateView esv = new EmptyStateView(fragment.getActivity());
        esv.setBaseUIFragment(fragment);
        return esv;
    }

    @Override
    public LoadingView buildLoadingView(BaseUIFragment<?> fragment) {
        LoadingStateView lsv = new LoadingStateView(fragment.getActivity());
        lsv.setBaseUIFragment(fragment);
        return lsv;
    }
}
