package com.solsabex.framework.app.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.solsabex.framework.app.fragment.BaseUIFragment;

/**
 * 加载页面基类：加载时盖在内容上。
 */
public abstract class LoadingView extends RelativeLayout {

    private BaseUIFragment<?> fragment;

    public LoadingView(Context context) {
        super(context);
    }

    public void setBaseUIFragment(BaseUIFragment<?> fragment) {
        this.fragment = fragment;
    }

    protected BaseUIFragment<?> getBaseUIFragment() {
        return fragment;
    }

    public void showLoading() {
        showLoading(null);
    }

    /**
     * Shows the loading view over the content with a hint; null for the default hint.
     */
    public abstract void showLoading(String hint);

    /**
     * An opaque loading page that hides the content below.
     */
    public abstract void showPageLoading();

    /**
     * A small progress indicator that leaves the content visible.
     */
    public abstract void showProgress();

    /**
     * A loading view whose background lets the content show through.
     */
    public abstract void showTransparentLoading();

    /**
     * A modal loading dialog for an action the user started.
     */
    public abstract void showLoadingDialog();

    public void hide() {
        setVisibility(View.GONE);
    }
}
