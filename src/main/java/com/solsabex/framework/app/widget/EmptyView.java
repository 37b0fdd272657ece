package com.solsabex.framework.app.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.solsabex.framework.app.fragment.BaseUIFragment;

/**
 * 空页面基类：数据为空或出错时盖在内容上。
 * An icon res of 0 means the subclass's default icon; null texts are left out.
 */
public abstract class EmptyView extends RelativeLayout {

    private BaseUIFragment<?> fragment;

    public EmptyView(Context context) {
        super(context);
    }

    public void setBaseUIFragment(BaseUIFragment<?> fragment) {
        this.fragment = fragment;
    }

    protected BaseUIFragment<?> getBaseUIFragment() {
        return fragment;
    }

    public void showEmpty() {
        showEmpty(0, null);
    }

    public void showEmpty(String text) {
        showEmpty(0, text);
    }

    public void showEmpty(int iconRes, String text) {
        showEmpty(iconRes, text, null, null, null);
    }

    public void showEmpty(int iconRes, String text, View.OnClickListener listener) {
        showEmpty(iconRes, text, null, null, listener);
    }

    /**
     * Shows the view with an icon, a title, a description and a button; the listener answers the
     * button, or the whole view when there is no button text.
     */
    public abstract void showEmpty(int iconRes, String title, String description, String buttonText,
                                   View.OnClickListener listener);

    public abstract void showError(String message);

    public abstract void showNoNetwork();

    /**
     * Distance in dp of the content from the top of the view.
     */
    public abstract void setEmptyMargin(int marginDp);
}
