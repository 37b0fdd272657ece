/*
 * Wraps one BaseUIFragment and forwards the frame-widget getters to it, so those widgets are built
 * lazily by the fragment. They are null while the fragment has no activity or no view builder is
 * set.
 */
package com.solsabex.framework.app.fragment;

import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;

/**
 * Gives access to a BaseUIFragment's frame widgets; the activity creates one per fragment.
 */
public abstract class AnimationHost {

    private BaseUIFragment<?> fragment;

    public AnimationHost(BaseUIFragment<?> fragment) {
        this.fragment = fragment;
    }

    public BaseUIFragment<?> getBaseUIFragment() {
        return fragment;
    }

    public TitleBar getTitleBar() {
        return fragment.getTitleBar();
    }

    public EmptyView getEmptyView() {
        return fragment.getEmptyView();
    }

    public LoadingView getLoadingView() {
        return fragment.getLoadingView();
    }
}
