/*
 * Draws a drawable inside text. With alignment -2 it centers the drawable on the line itself,
 * while any other value uses ImageSpan's alignment.
 */
package com.solsabex.framework.app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 绘制Drawable的Span
 */
public class DrawableSpan extends ImageSpan {

    // -2 表示将 Drawable 相对文字行垂直居中
    private int verticalAlignment = -2;

    public DrawableSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
        this.verticalAlignment = verticalAlignment;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {

        if (verticalAlignment != -2) {
            return super.getSize(paint, text, start, end, fm);
        }

        Drawable drawable = getDrawable();
        // The drawable's bounds must be set before layout. Their right edge is the span width and
        // their height drives the line metrics.
        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // With drawable height 40 and font height 32, bottom is 20 - 8 = 12 and top is 20 + 8
            // = 28. The line then fits the drawable, with its middle raised a quarter font height
            // above the baseline.
            int bottom = drHeight / 2 - fontHeight / 4;
            int top = drHeight / 2 + fontHeight / 4;

            fm.ascent = -top;
            fm.top = -top;
            fm.bottom = bottom;
            fm.descent = bottom;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
            float x, int top, int y, int bottom, Paint paint) {

        if (verticalAlignment != -2) {
            super.draw(
                    canvas, text, start, end,
                    x, top, y, bottom, paint);
            return;
        }

        Drawable drawable = getDrawable();

        // save and restore keep the translation from affecting text drawn after the span.
        canvas.save();

        // Centers the drawable in the line: top 0, bottom 60 and drawable bottom 40 give (60 - 40)
        // / 2 + 0 = 10.
        int transy =  ( bottom - top - drawable.getBounds().bottom )/2 +top;
        canvas.translate(x, transy);
        drawable.draw(canvas);
        canvas.restore();
    }

}
