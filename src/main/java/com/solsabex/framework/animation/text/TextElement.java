/*
 * Draws one line of text inside an element's box, with an optional background drawable stretched
 * to that box and the text aligned by textAnchor. Width and height fall back to the measured text
 * when Element's sizing gives 0 or less. onPress and onRelease swap the paint color so the text
 * shows a pressed state.
 */
package com.solsabex.framework.animation.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.solsabex.framework.animation.element.Element;

/**
 * 基于{@see Element}实现文字的占位显示，可以在此基础上设置文本
 */
public class TextElement extends Element {

    private String text;

    // 高亮点击态的颜色
    private int highlightColor = -1;

    // 默认文字颜色
    private int defaultColor = -1;

    // 文字的 paint
    private Paint paint;

    // 背景
    private Drawable background;

    // 基于 字体的布置方式
    private Anchor textAnchor;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onPress() {
        super.onPress();
        // -1 means no highlight color. paint must be set when a highlight is configured, since it
        // is used here without a null check.
        if (highlightColor != -1) {
            paint.setColor(highlightColor);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // The default color is applied on every release, whether or not a highlight was shown, so
        // paint must be non-null here.
        paint.setColor(defaultColor);
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        super.draw(canvas);

        // Returning early also keeps the anchor switch and the text measures from running without
        // text or paint.
        if (TextUtils.isEmpty(text) || (paint == null)) {
            return;
        }

        // 绘制背景
        if (background != null) {
            int offsetX = getPosition().x;
            int offsetY = getPosition().y;
            // getWidth and getHeight may be measured text sizes when no size is set.
            background.setBounds(offsetX, offsetY, offsetX + getWidth(), offsetY + getHeight());
            background.draw(canvas);
        }

        // 绘制当前文字
        int x = 0, y = 0;
        // textAnchor must be set before text is drawn, since switching on a null enum throws.
        switch (textAnchor) {
            case TOP_LEFT:
                x = getPosition().x;
                // The top anchors put the baseline one full font box (bottom minus top) below the
                // element's top. With top -30 and bottom 8, that is 38 pixels down.
                y = getPosition().y + measureTextHeight();
                break;
            case TOP_CENTER:
                x = getPosition().x + (getWidth() - measureTextWidth()) / 2;
                y = getPosition().y + measureTextHeight();
                break;
            case TOP_RIGHT:
                x = getPosition().x + getWidth() - measureTextWidth();
                y = getPosition().y + measureTextHeight();
                break;
            case CENTER_LEFT:
                x = getPosition().x;
                FontMetrics fontMetrics = paint.getFontMetrics();
                // Baseline centering: height 100, top -30 and bottom 8 give (100 - 8 + 30) / 2 =
                // 61. The glyph box then spans 31 to 69, with equal space above and below.
                y = (int) (getPosition().y + (float) (getHeight() - fontMetrics.bottom -
                        fontMetrics.top) / 2);
                break;
            case CENTER_CENTER:
                x = getPosition().x + (getWidth() - measureTextWidth()) / 2;
                FontMetrics fontMetricsC = paint.getFontMetrics();
                y = (int) (getPosition().y + (float) (getHeight() - fontMetricsC.bottom -
                        fontMetricsC.top) / 2);
                break;
            case CENTER_RIGHT:
                x = getPosition().x + getWidth() - measureTextWidth();
                FontMetrics fontMetricsD = paint.getFontMetrics();
                y = (int) (getPosition().y + (float) (getHeight() - fontMetricsD.bottom -
                        fontMetricsD.top) / 2);
                break;
            case BOTTOM_LEFT:
                x = getPosition().x;
                // The baseline sits on the bottom edge, so descenders draw below the box.
                y = getPosition().y + getHeight();
                break;
            case BOTTOM_CENTER:
                x = getPosition().x + (getWidth() - measureTextWidth()) / 2;
                y = getPosition().y + getHeight();
                break;
            case BOTTOM_RIGHT:
                x = getPosition().x + getWidth() - measureTextWidth();
                y = getPosition().y + getHeight();
                break;

            default:
                x = getPosition().x + (getWidth() - measureTextWidth()) / 2;
                y = getPosition().y + (getHeight() + measureTextHeight()) / 2;
                break;
        }

        canvas.drawText(text, x, y, paint);
    }

    @Override
    public int getHeight() {
        // Measured text height is used only when the base size resolves to 0 or less, such as a
        // root element with no scene.
        int height = super.getHeight();
        // 计算文字高度
        if (height <= 0) {
            height = measureTextHeight();
        }
        return height;
    }

    @Override
    public synchronized int getWidth() {
        int width = super.getWidth();
        // 计算文字宽度
        if (width <= 0) {
            width = measureTextWidth();
        }
        return width;
    }

    private int measureTextWidth() {
        if ((paint != null) && !TextUtils.isEmpty(text)) {
            // Width is truncated to whole pixels.
            return (int) paint.measureText(text);
        }
        return 0;
    }

    private int measureTextHeight() {
        int height = 0;
        if (paint != null) {
            FontMetrics fontMetrics = paint.getFontMetrics();
            // Height of the font box from the paint's metrics, independent of the text itself. It
            // is 0 when no paint is set.
            height = (int) (fontMetrics.bottom - fontMetrics.top);
        }
        return height;
    }

    /**
     * Shares the object lock with draw and getWidth, so new text waits for any draw in progress to
     * finish.
     */
    synchronized public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean isClickable() {
        return super.isClickable();
    }
}
