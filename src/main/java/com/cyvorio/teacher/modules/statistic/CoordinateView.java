/*
 * Draws the shared frame of a scrollable statistics chart and handles its horizontal drag.
 * initParameters derives the origin, the axis ends and the division sizes from the view's measured
 * size and the current data arrays, so subclasses rerun it after replacing data. Subclasses call
 * drawCoordinte, drawXAxisStr and drawPopupWindow from their own onDraw after this class's onDraw.
 * Every horizontal position is taken from mTempOriginX, which onTouchEvent shifts while dragging
 * and clamps to mMoveLeftBounds..mMoveRightBounds on release. Values map to y at one division per
 * 20 units, so 0..100 spans the five divisions.
 */
package com.cyvorio.teacher.modules.statistic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.util.ImageUtils;
import com.cyvorio.base.utils.ActivityUtil;

/**
 * 描述：统计坐标控件的基类控件，包括统计图的绘制，点击事件的处理
 */
public abstract class CoordinateView extends View {

    //无事件模式
    private static final int MODE_NONE = 1;

    //竖向滑动模式
    private static final int MODE_VER = 2;

    //横向滑动模式
    private static final int MODE_HOR = 3;

    /**
     * Direction lock for the current gesture. It is reset to none on each ACTION_DOWN and fixed
     * once the finger travels more than 2px.
     */
    private int mCurrentMode = MODE_NONE;

    //起始点坐标
    private float mStartX = 0;

    /**
     * Touch position that the current move delta is measured from. mStartX is advanced on each
     * horizontal move, so the deltas are incremental.
     */
    private float mStartY = 0;

    private RectF mTitleRecf;

    private RectF mTipRecf;

    /**
     * 坐标数据
     */
    protected float[] mPersonalDatas = null;

    protected float[] mClassDatas = null;

    protected String[] mXAxisStrs = null;

    protected String[] mTipStrs = null;
    /**
     * 临时坐标系原点的x座标，在滑动过程中会进行改变
     */
    protected float mTempOriginX;

    /**
     * Lowest allowed value of mTempOriginX. initParameters derives it from how many labels exceed
     * the five visible slots.
     */
    private float mMoveLeftBounds;

    /**
     * Highest allowed mTempOriginX. It equals mOriginX, so the first slot can't be dragged right
     * of the axis.
     */
    private float mMoveRightBounds;

    /**
     * 坐标系原点的x、y座标
     */
    protected float mOriginY;

    protected float mOriginX;
    /**
     * Y轴终点的y座标
     */
    protected float mYAxisY;
    /**
     * x轴终点的x座标
     */
    protected float mXAxisX;
    /**
     * x轴分割线条数
     */
    protected int mDivisionXCount;
    /**
     * y轴分割线条数
     */
    protected int mDivisionYCount;
    /**
     * x轴的分割长度，y轴的分割长度
     */
    protected float mDivistionX;
    protected float mDivistionY;

    protected Paint mLinePaint;

    protected Paint mTextPaint;

    private Bitmap mTopTipsBmp;

    private Bitmap mLeftTipsBmp;

    private Bitmap mRightTipsBmp;

    private Bitmap mTitleBitmap;

    public CoordinateView(Context context) {
        super(context);
        initParameters();
    }

    public CoordinateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParameters();
    }

    public CoordinateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initParameters();
    }

    /**
     * Reads getMeasuredWidth and getMeasuredHeight, so the results reflect whatever measurement
     * exists when this is called; setDatas calls it again with new data. The paints are created
     * once and kept across calls, while the three tip bitmaps and the title bitmap are decoded
     * again on every call.
     */
    protected void initParameters() {
        mOriginX = ActivityUtil.dip2px(30);
        mOriginY = getMeasuredHeight() - ActivityUtil.dip2px(35);
        mXAxisX = getMeasuredWidth();
        mYAxisY = ActivityUtil.dip2px(45);
        mDivisionXCount = 5;
        mDivisionYCount = 5;

        if (mLinePaint == null) {
            mLinePaint = new Paint();
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setStrokeWidth(1);
            mLinePaint.setAntiAlias(true);
        }

        if (mTextPaint == null) {
            mTextPaint = new Paint();
            mTextPaint.setTypeface(Typeface.DEFAULT);
            mTextPaint.setAntiAlias(true);
        }

        mMoveRightBounds = mOriginX;
        if (mXAxisStrs != null && mXAxisStrs.length >= mDivisionXCount) {
            // The left bound scrolls the extra labels into view: with 8 labels and a 50px division
            // it is -(8 - 5) * 50 = -150.
            mMoveLeftBounds = -(mXAxisStrs.length - mDivisionXCount) * (mXAxisX - mOriginX) / mDivisionXCount;
        } else {
            mMoveLeftBounds = mOriginX;
        }

        // Five x slots and five y divisions share the space between the origin and the axis ends.
        mDivistionX = (mXAxisX - mOriginX) / mDivisionXCount;
        mDivistionY = (mOriginY - mYAxisY) / mDivisionYCount;

        if (mPersonalDatas == null || mClassDatas == null) {
            mTempOriginX = mOriginX;
        } else {
            // Starts scrolled so the last five entries of the longer data array are visible. With
            // 8 points and a 50px division, an origin of 30 becomes 30 - 3 * 50 = -120; fewer than
            // five points give a positive shift.
            int i = mPersonalDatas.length >= mClassDatas.length ? mPersonalDatas.length : mClassDatas.length;
            mTempOriginX = mOriginX - (i - 5) * mDivistionX;
        }

        mTitleBitmap = BitmapFactory.decodeResource(getResources(), getGraphaNameResource());
        // The title image box sits between 70dp and 10dp in from the right edge, along the top
        // strip.
        mTitleRecf = new RectF(getMeasuredWidth() - ActivityUtil.dip2px(70), 1, getMeasuredWidth() - ActivityUtil.dip2px(10), ActivityUtil.dip2px(20));
        mTopTipsBmp = ImageUtils.createBitmap(getContext(), R.drawable.tip_top_img);
        mLeftTipsBmp = ImageUtils.createBitmap(getContext(), R.drawable.tip_left_img);
        mRightTipsBmp = ImageUtils.createBitmap(getContext(), R.drawable.tip_right_img);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Two thin lines at y 2 and y 4 form the top border, and the title image is drawn over
        // them.
        mLinePaint.setColor(getResources().getColor(R.color.statistic_border_line_top));
        canvas.drawLine(0, 2, getMeasuredWidth(), 2, mLinePaint);

        mLinePaint.setColor(getResources().getColor(R.color.statistic_border_line_bottom));
        canvas.drawLine(0, 4, getMeasuredWidth(), 4, mLinePaint);

        if (mTitleBitmap != null) {
            canvas.drawBitmap(mTitleBitmap, null, mTitleRecf, mTextPaint);
        }
    }

    /**
     * 设置正交双坐标系的坐标体系
     */
    protected void drawCoordinte(Canvas canvas) {
        float textfacty;

        float textfactx = mOriginX;
        float linefactx = mOriginX;

        mLinePaint.setColor(getResources().getColor(R.color.statistic_green));
        String txtY;
        for (int i = 0; i <= mDivisionYCount; i++) {
            txtY = String.valueOf(i * 20);
            mTextPaint.setTextSize(ActivityUtil.dip2px(12));
            mTextPaint.setColor(getResources().getColor(R.color.statistic_black));
            textfacty = mOriginY - i * mDivistionY;
            if (i == 0) {
                // A fresh default paint keeps the base line solid and free of the dash effect and
                // alpha set on mLinePaint.
                Paint mKedu = new Paint();
                mKedu.setColor(getResources().getColor(R.color.statistic_green));
                canvas.drawLine(linefactx, textfacty, mXAxisX, textfacty, mKedu);
            } else if (i == 3) {
                mTextPaint.setTextSize(ActivityUtil.dip2px(13));
                mTextPaint.setColor(getResources().getColor(R.color.statistic_green));
                mLinePaint.setAlpha(255);
                canvasDashLine(canvas, mOriginX, textfacty, mXAxisX, textfacty, mLinePaint);
            } else {
                mLinePaint.setAlpha(128);
                canvasDashLine(canvas, mOriginX, textfacty, mXAxisX, textfacty, mLinePaint);
            }
            float txtXLength = mTextPaint.measureText(txtY);
            canvas.drawText(txtY, textfactx - txtXLength - ActivityUtil.dip2px(7), ActivityUtil.dip2px(3) + textfacty, mTextPaint);

        }
    }

    /**
     * 设置x轴的标注
     */
    protected void drawXAxisStr(Canvas canvas) {
        // Each label must have the form "date@@time"; entries that are empty or lack the separator
        // leave their slot blank. The date is drawn 30dp below the axis and the time 14dp below
        // it, both centered on slot position i + 0.25, the same x the bars use.
        if (mXAxisStrs != null) {
            mTextPaint.setColor(getResources().getColor(R.color.statistic_green));
            mTextPaint.setTextSize(ActivityUtil.dip2px(12));
            for (int i = 0; i < mXAxisStrs.length; i++) {
                if (TextUtils.isEmpty(mXAxisStrs[i]) || !mXAxisStrs[i].contains("@@")) {
                    continue;
                }
                // The -1 limit keeps a trailing empty part, so index 1 exists even for a label
                // that ends in "@@".
                String date = mXAxisStrs[i].split("@@", -1)[0];
                // The centering uses the width of a fixed sample string rather than the actual
                // label, so every label is shifted by the same amount.
                float textWidth = mTextPaint.measureText("03/04");
                canvas.drawText(date, mTempOriginX + mDivistionX * (i + 0.25f) - textWidth / 2, mOriginY + ActivityUtil.dip2px(30), mTextPaint);

                String time = mXAxisStrs[i].split("@@", -1)[1];
                textWidth = mTextPaint.measureText("88:88");
                canvas.drawText(time, mTempOriginX + mDivistionX * (i + 0.25f) - textWidth / 2, mOriginY + ActivityUtil.dip2px(14), mTextPaint);
            }
        }

    }

    public abstract int getGraphaNameResource();

    /**
     * Draws the tip bubble at point (factX, factY) for data index x. If the point is less than
     * half the left bubble's width from 0, the bubble opens to its right; if it is within half the
     * right bubble's width of mXAxisX, the bubble opens to its left; otherwise it sits above the
     * point. startX, startY1 and startY2 place the two text rows inside the chosen bubble.
     */
    protected void drawPopupWindow(Canvas canvas, float factX, float factY, int x) {
        String txt = "";
        float startX;
        float startY1;
        float startY2;

        if (mLeftTipsBmp != null && factX < mLeftTipsBmp.getWidth() / 2) {
            mTipRecf = new RectF(ActivityUtil.dip2px(4) + factX, factY - ActivityUtil.dip2px(17), ActivityUtil.dip2px(124) + factX, ActivityUtil.dip2px(17) + factY);
            canvas.drawBitmap(mLeftTipsBmp, null, mTipRecf, mTextPaint);

            startX = factX + ActivityUtil.dip2px(15);
            startY1 = factY - ActivityUtil.dip2px(3);
            startY2 = factY + ActivityUtil.dip2px(11);
        } else if (mRightTipsBmp != null && mXAxisX - factX < mRightTipsBmp.getWidth() / 2) {
            mTipRecf = new RectF(factX - ActivityUtil.dip2px(124), factY - ActivityUtil.dip2px(17), factX - ActivityUtil.dip2px(4), ActivityUtil.dip2px(17) + factY);
            canvas.drawBitmap(mRightTipsBmp, null, mTipRecf, mTextPaint);

            startX = factX - ActivityUtil.dip2px(118);
            startY1 = factY - ActivityUtil.dip2px(3);
            startY2 = factY + ActivityUtil.dip2px(11);
        } else {
            mTipRecf = new RectF(factX - ActivityUtil.dip2px(60), factY - ActivityUtil.dip2px(45), ActivityUtil.dip2px(60) + factX, factY - ActivityUtil.dip2px(4));
            canvas.drawBitmap(mTopTipsBmp, null, mTipRecf, mTextPaint);

            startX = factX - ActivityUtil.dip2px(53);
            startY1 = factY - ActivityUtil.dip2px(30);
            startY2 = factY - ActivityUtil.dip2px(15);
        }

        // Each text row is drawn only when index x exists in its array, so arrays of different
        // lengths don't throw.
        if (mTipStrs != null && x < mTipStrs.length) {
            mTextPaint.setTextSize(ActivityUtil.dip2px(13));
            mTextPaint.setColor(getResources().getColor(R.color.statistic_white));
            canvas.drawText(mTipStrs[x], startX, startY1, mTextPaint);
        }

        int temp;
        if (mClassDatas != null && x < mClassDatas.length) {
            mTextPaint.setTextSize(ActivityUtil.dip2px(12));
            mTextPaint.setColor(getResources().getColor(R.color.statistic_green_leap));
            // Negative class values are shown as 0, and values are truncated to an int: 76.9 shows
            // as 76.
            temp = (int) (mClassDatas[x] < 0 ? 0 : mClassDatas[x]);
            txt = "平均" + temp + "%";
            canvas.drawText(txt, startX, startY2, mTextPaint);
        }

        if (mPersonalDatas != null && x < mPersonalDatas.length) {
            mTextPaint.setTextSize(ActivityUtil.dip2px(12));
            mTextPaint.setColor(getResources().getColor(R.color.statistic_yellow));
            temp = 0;
            // Personal values -1 and -2 are markers that get their own text labels instead of a
            // percentage; other values are truncated to an int.
            if (mPersonalDatas[x] == -1) {
                txt = "未批改";
            } else if (mPersonalDatas[x] == -2) {
                txt = "未交";
            } else {
                temp = (int) (mPersonalDatas[x]);
                txt = temp + "%";
            }
            txt = "我的" + txt;
            // The personal text starts after the width of a sample average string plus 4dp, so it
            // stays in a fixed column whatever the actual average text is.
            float txtSize = mTextPaint.measureText("平均88%");
            canvas.drawText(txt, startX + txtSize + ActivityUtil.dip2px(4), startY2, mTextPaint);
        }
    }

    /**
     * 设置数据集，初始化各种参数
     *
     * @param xAxisStr     第二行的x标签
     * @param personalDatas 个人的数据设置
     * @param classDatas    班级的数据
     * @param tipStrs      顶端提示框
     */
    public abstract void setDatas(String[] xAxisStr, float[] personalDatas, float[] classDatas, String[] tipStrs);

    /**
     * 可以自己画虚线的方法
     */
    protected void canvasDashLine(Canvas canvas, float startX, float startY, float endX, float endY, Paint paint) {
        Path path = new Path();
        path.reset();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        // Dashes are 8px on and 2px off, starting 8px into the pattern; the effect stays set on
        // the passed paint after this call.
        PathEffect effects = new DashPathEffect(new float[]{8, 2, 8, 2}, 8);// 画虚线
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);
    }

    /**
     * Returns true for every event so the view keeps receiving the whole gesture; subclasses
     * forward events here after their own tap handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mStartX = event.getX();
            mStartY = event.getY();
            mCurrentMode = MODE_NONE;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Drags apply only while the origin is inside its bounds. Once a move carries it past
            // a bound, further moves are ignored until release clamps it back.
            if (mTempOriginX <= mMoveRightBounds && mTempOriginX >= mMoveLeftBounds) {
                float xMove = event.getX() - mStartX;
                float yMove = event.getY() - mStartY;
                float move = xMove * xMove + yMove * yMove;
                // A squared distance over 4 means more than 2px of travel. A mostly vertical move
                // lets the parent intercept the touch; a mostly horizontal one stops it.
                if (move > 4 && mCurrentMode == MODE_NONE) {
                    if (Math.abs(yMove) > Math.abs(xMove)) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        mCurrentMode = MODE_VER;
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        mCurrentMode = MODE_HOR;
                    }
                }
                if (mCurrentMode == MODE_HOR) {
                    // For example, a move from x 100 to x 112 shifts every bar and label 12px
                    // right.
                    mTempOriginX += xMove;
                    invalidate();
                    mStartX = event.getX();
                }
            }

        }

        // On release or cancel the parent may intercept again, and an origin that overshot is
        // snapped to the nearest bound before the redraw.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);

            mStartX = 0;
            if (mTempOriginX >= mMoveRightBounds) {
                mTempOriginX = mMoveRightBounds;
            } else if (mTempOriginX <= mMoveLeftBounds) {
                mTempOriginX = mMoveLeftBounds;
            }
            invalidate();
        }
        return true;
    }
}
