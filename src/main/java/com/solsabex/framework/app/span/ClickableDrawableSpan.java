/*
 * Pairs the drawable span with View.OnClickListener, leaving onClick for subclasses to implement.
 */
package com.solsabex.framework.app.span;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 点击绘制的span
 */
public abstract class ClickableDrawableSpan extends DrawableSpan implements View.OnClickListener {

    public ClickableDrawableSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

}
