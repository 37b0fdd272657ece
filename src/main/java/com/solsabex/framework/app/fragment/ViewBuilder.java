package com.solsabex.framework.app.fragment;

import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;

/**
 * Supplies the title, empty and loading views of every BaseUIFragment.
 */
public interface ViewBuilder {

    TitleBar buildTitleBar(BaseUIFragment<?> fragment);

    EmptyView buildEmptyView(BaseUIFragment<?> fragment);

    LoadingView buildLoadingView(BaseUIFragment<?> fragment);
}
