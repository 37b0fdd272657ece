/*
 * A ScrollView that tells a registered listener when scrolling reaches the bottom or the top of
 * its content. Every scroll change runs checkBorder, which caches the first child and compares the
 * child's measured height with the scroll offset plus the view's own height.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class BorderScrollView extends ScrollView {

    private View childView;

    public BorderScrollView(Context context) {
        super(context);
    }

    public BorderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        checkBorder();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    private OnBorderListener borderListener;

    public void setOnBorderListener(OnBorderListener listener) {
        borderListener = listener;
    }

    /**
     * Bottom is checked first, so when content is no taller than the view, only onReachBottom
     * fires even at scroll Y 0. Example: a 1000 px child in a 400 px view at scroll Y 600 gives
     * 1000 <= 1000, so it reports bottom.
     */
    private void checkBorder() {
        if (childView == null) {
            childView = getChildAt(0);
        }
        if (childView != null && childView.getMeasuredHeight() <= getScrollY() + getHeight()) { //监听到最底部
            if (borderListener != null) {
                borderListener.onReachBottom();
            }
        } else if (getScrollY() == 0) {
            if (borderListener != null) { //监听到最顶部
                borderListener.onReachTop();
            }
        }
    }

    public interface OnBorderListener {
        public void onReachBottom();

        public void onReachTop();
    }
}
