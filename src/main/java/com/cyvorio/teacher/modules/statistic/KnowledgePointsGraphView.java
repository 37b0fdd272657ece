/*
 * Draws a grouped bar chart on the shared coordinate frame: each slot has a class bar and a
 * personal bar side by side, and tapping a bar shows a tip bubble for its index. setDatas stores
 * the arrays, clears any focus and reruns initParameters, so the bounds, start scroll and bar
 * width match the new data. onDraw draws only the slots inside the view at the current scroll
 * offset. onTouchEvent hit-tests taps on ACTION_DOWN, then passes every event to the base class,
 * which handles horizontal dragging.
 */
package com.cyvorio.teacher.modules.statistic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cyvorio.teacher.R;

/**
 * 描述：这个是知识点点正确率图
 */
public class KnowledgePointsGraphView extends CoordinateView {

    private Paint mBarPaint;

    /**
     * One fifth of a slot width, for example 10px for a 50px slot.
     */
    private float mBarWidth;

    //个人的知识点是否已经获得焦点
    private boolean mIsPersonalPointFocused;

    //班级的知识点是否已经获得焦点
    private boolean mIsClassPointFocused;

    //知识点的获取焦点的位置编号
    private int x;

    public KnowledgePointsGraphView(Context context) {
        super(context);
        initParameters();
    }

    public KnowledgePointsGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParameters();
    }

    public KnowledgePointsGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initParameters();
    }

    @Override
    protected void initParameters() {
        super.initParameters();
        if (mBarPaint == null) {
            mBarPaint = new Paint();
            mBarPaint.setStyle(Paint.Style.FILL);
            mBarPaint.setAntiAlias(true);
        }
        // Must follow super.initParameters because it depends on the freshly computed mDivistionX.
        mBarWidth = mDivistionX / 5;
    }

    @Override
    public void setDatas(String[] xAxisStr, float[] personalDatas, float[] classDatas, String[] tipStrs) {
        mXAxisStrs = xAxisStr;
        mPersonalDatas = personalDatas;
        mClassDatas = classDatas;
        mTipStrs = tipStrs;
        mIsPersonalPointFocused = false;
        mIsClassPointFocused = false;
        initParameters();
        invalidate();
    }

    @Override
    public int getGraphaNameResource() {
        return R.drawable.knowledge_points_graph_name;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCoordinte(canvas);

        float factX;
        float factY;

        int visStartPos;
        int visEndPos;

        if (mClassDatas != null && mClassDatas.length > 0) {
            mBarPaint.setColor(getResources().getColor(R.color.statistic_green));
            mBarPaint.setAlpha(204);
            // Visible slot range: with origin -120, 50px slots and a 300px view, slots 2 to (420 /
            // 50) + 1 = 9 are drawn, capped at the last index. The extra slot covers a bar that is
            // only partly in view.
            visStartPos = (int)(-mTempOriginX / mDivistionX);
            if (visStartPos < 0)
                visStartPos = 0;
            visEndPos = (int)((getMeasuredWidth() - mTempOriginX) / mDivistionX) + 1;
            if (visEndPos >= mClassDatas.length)
                visEndPos = mClassDatas.length - 1;
            for (int i = visStartPos; i <= visEndPos; i++) {
                factX = mTempOriginX + mDivistionX * (i + 0.25f);
                // A value v rises v / 20 divisions, so 100 meets the top grid line.
                factY = mOriginY - mClassDatas[i] * mDivistionY / 20;
                // The class bar lies left of the slot's x and the personal bar right of it, so the
                // pair meets at that x.
                canvas.drawRect(factX - mBarWidth, factY, factX, mOriginY, mBarPaint);
            }
        }

        if (mPersonalDatas != null && mPersonalDatas.length > 0) {
            mBarPaint.setColor(getResources().getColor(R.color.statistic_yellow));
            mBarPaint.setAlpha(204);
            visStartPos = (int)(-mTempOriginX / mDivistionX);
            if (visStartPos < 0)
                visStartPos = 0;
            visEndPos = (int)((getMeasuredWidth() - mTempOriginX) / mDivistionX) + 1;
            if (visEndPos >= mPersonalDatas.length)
                visEndPos = mPersonalDatas.length - 1;
            for (int i = visStartPos; i <= visEndPos; i++) {
                factX = mTempOriginX + mDivistionX * (i + 0.25f);
                factY = mOriginY - mPersonalDatas[i] * mDivistionY / 20;
                canvas.drawRect(factX, factY, factX + mBarWidth, mOriginY, mBarPaint);
            }
        }

        // The bubble points at the top center of the focused bar; class focus wins if both flags
        // are set.
        if (mIsPersonalPointFocused || mIsClassPointFocused) {
            factX = mTempOriginX + (x + 0.25f) * mDivistionX;
            if (mIsClassPointFocused)
                factX -= mBarWidth / 2;
            else
                factX += mBarWidth / 2;
            if (mIsClassPointFocused)
                factY = mOriginY - mClassDatas[x] * mDivistionY / 20;
            else
                factY = mOriginY - mPersonalDatas[x] * mDivistionY / 20;

            drawPopupWindow(canvas, factX, factY, x);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is hit-tested. A tap counts when it is between 30px left and 20px right
        // of a class bar's center (20px left and 30px right for a personal bar) and between the
        // bar top and the axis. The first class bar hit ends the search before any personal bar is
        // checked.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float i_x;
            float i_y;
            if (mClassDatas != null)
                for (int i = 0; i < mClassDatas.length; i++) {
                    x = i;
                    i_x = mTempOriginX + (i + 0.25f) * mDivistionX - mBarWidth / 2;
                    if (event.getX() < i_x + 20 && event.getX() > i_x - 30) {
                        i_y = mOriginY - mClassDatas[i] * mDivistionY / 20;
                        if (event.getY() > i_y && event.getY() < mOriginY) {
                            mIsClassPointFocused = true;
                            invalidate();
                            // Even after a hit, the event still goes to the base class so a drag
                            // can start from the same touch.
                            return super.onTouchEvent(event);
                        }
                    } else {
                        mIsClassPointFocused = false;
                    }
                }
            if (mPersonalDatas != null)
                for (int i = 0; i < mPersonalDatas.length; i++) {
                    x = i;
                    i_x = mTempOriginX + (i + 0.25f) * mDivistionX + mBarWidth / 2;
                    if (event.getX() < i_x + 30 && event.getX() > i_x - 20) {
                        i_y = mOriginY - mPersonalDatas[i] * mDivistionY / 20;
                        if (event.getY() > i_y && event.getY() < mOriginY) {
                            mIsPersonalPointFocused = true;
                            invalidate();
                            return super.onTouchEvent(event);
                        }
                    } else {
                        mIsPersonalPointFocused = false;
                    }
                }
            // Redraws after a miss as well, so a bubble whose flag was cleared disappears.
            invalidate();
        }
        return super.onTouchEvent(event);
    }
}
