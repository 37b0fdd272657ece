/*
 * Abstract title bar that a BaseUIFragment places above its content. It keeps a reference to the
 * owning fragment, and subclasses reach that reference through getBaseUIFragment. Subclasses
 * decide how the title, side texts, icons, back button and menu button are built and laid out.
 * Only the background colour is handled here, directly on the layout.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;

/**
 * 标题栏基类：BaseUIFragment 通过 ViewBuilder 得到它，放在内容上方。
 * The look is the subclass's; the back button is expected to call the fragment's onClose().
 */
public abstract class TitleBar extends RelativeLayout {

    /**
     * Null until setBaseUIFragment is called, and getBaseUIFragment returns it unchanged, so
     * subclasses can see null before then.
     */
    private BaseUIFragment<?> fragment;

    public TitleBar(Context context) {
        super(context);
    }

    public void setBaseUIFragment(BaseUIFragment<?> fragment) {
        this.fragment = fragment;
    }

    protected BaseUIFragment<?> getBaseUIFragment() {
        return fragment;
    }

    /**
     * Sets the RelativeLayout's own background, so the colour covers the whole bar whatever views
     * a subclass adds.
     */
    public void setTitleBarBgColor(int color) {
        setBackgroundColor(color);
    }

    public abstract void setTitle(String title);

    public abstract void setTitle(String title, String subtitle);

    public abstract void setTitleWithIcon(int iconRes, String title, View.OnClickListener listener);

    public abstract void setTitleRightText(String text);

    public abstract void setTitleRightClick(String text, View.OnClickListener listener);

    public abstract void setTextSize(float size);

    public abstract TextView getTitleText();

    public abstract TextView getTitleLeftText();

    public abstract void setLeftText(String text, View.OnClickListener listener);

    public abstract void setBackBtnVisible(boolean visible);

    public abstract void setBackBtnDrawable(int drawableRes);

    public abstract void setRightIcon(int iconRes, View.OnClickListener listener);

    public abstract void setRightText(String text, View.OnClickListener listener);

    public abstract void setRightTextButton(String text, int bgRes, int textSizeSp, int textColor,
                                            View.OnClickListener listener);

    public abstract void setMenuButtonVisible(boolean visible);

    /**
     * Reads the fragment's state (title, menu items) again.
     */
    public abstract void refresh();
}
