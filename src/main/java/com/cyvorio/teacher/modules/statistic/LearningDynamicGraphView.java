/*
 * Draws class and personal data as filled areas with circular markers over the axes from
 * CoordinateView, and lets a tap highlight one marker with a popup. setDatas stores the arrays in
 * inherited fields, reruns initParameters and invalidates. onDraw then paints the class series,
 * the personal series over it, and finally any selected point. onTouchEvent writes the selection
 * state (x and the two focus flags) when the finger lifts and invalidates, so the next onDraw
 * shows column x. Column i sits at mTempOriginX + (i + 0.25) × mDivistionX, and a value v sits v ×
 * mDivistionY / 20 above mOriginY.
 */
package com.cyvorio.teacher.modules.statistic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cyvorio.teacher.R;
import com.cyvorio.base.utils.ActivityUtil;

/**
 * 学习动态图：班级与个人数据以填充区域和数据点的形式绘制
 */
public class LearningDynamicGraphView extends CoordinateView {
    private Paint mPointPaint, mPathPaint;
    /**
     * Set by onTouchEvent when a tap lands near a personal marker; onDraw then highlights column x
     * in yellow unless the class flag is also set.
     */
    private boolean mIsPersonalPointFocused;
    /**
     * Set by onTouchEvent when a tap lands near a class marker; it wins over the personal flag
     * when onDraw picks the highlight.
     */
    private boolean mIsClassPointFocused;
    /** 被选中点是从左到右的第几个点 */
    private int x;
    /**
     * Shared by both filled areas and reset before each series is traced.
     */
    private Path mPath;
    
	public LearningDynamicGraphView(Context context) {
		super(context);
		initParameters();
	}

	public LearningDynamicGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initParameters();
	}

	public LearningDynamicGraphView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initParameters();
	}

	/**
	 * Runs from every constructor and again from setDatas. The path is replaced on each call,
	 * while the two paints are built only once because of the null checks.
	 */
	@SuppressLint("InlinedApi")
	@Override
	protected void initParameters() {
		super.initParameters();
        // Forces this view onto a software layer instead of hardware rendering.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mPath = new Path();
        if (mPointPaint == null) {
            mPointPaint = new Paint();
            mPointPaint.setStrokeWidth(1);
            mPointPaint.setAntiAlias(true);
        }
        if (mPathPaint == null) {
            mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPathPaint.setStyle(Paint.Style.FILL);
            // Rounds the joins between neighbouring points with a 3px radius, so the filled
            // outline has soft corners.
            mPathPaint.setPathEffect(new CornerPathEffect(3));
        }
	}

	/**
	 * Keeps references to the caller's arrays, not copies. Index i of each series is drawn in the
	 * same column.
	 */
	@Override
	public void setDatas(String[] xAxisStr, float[] personalDatas,
			float[] classDatas, String[] tipStrs) {
		this.mXAxisStrs = xAxisStr;
		this.mPersonalDatas = personalDatas;
		this.mClassDatas = classDatas;
		this.mTipStrs = tipStrs;
		initParameters();
		invalidate();
	}

	@Override
	public int getGraphaNameResource() {
		return R.drawable.learning_dynamic_graph_name;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 绘制坐标图，X轴与Y轴刻度
		drawCoordinte(canvas);

		// 绘制X轴信息
		drawXAxisStr(canvas);
		
        float factX = 0f;
        float factY = 0f;
        
        // Stroke width and alpha are restored each frame before the markers reuse this paint.
        mPointPaint.setStrokeWidth(1);
        mPointPaint.setAlpha(255);
        
        if (mClassDatas != null && mClassDatas.length > 0) {
            mPath.reset();
            // Starting on the baseline at the origin lets the closed path form an area under the
            // line.
            mPath.moveTo(mTempOriginX, mOriginY);
            // First visible column. With mTempOriginX = -250 and mDivistionX = 100 this gives 2; a
            // positive origin gives a negative value, which is clamped to 0.
            int startPos = (int) (-mTempOriginX / mDivistionX);
            if (startPos < 0) {
                startPos = 0;
            }
            // Last column to draw, one past the right edge. With width 500 and the same origin
            // this gives (750 / 100) + 1 = 8, which is then clamped to the last array index so the
            // loop stays inside the data.
            int endPos = (int) ((getMeasuredWidth() - mTempOriginX) / mDivistionX) + 1;
            if (endPos >= mClassDatas.length) {
                endPos = mClassDatas.length - 1;
            }
            for (int i = startPos; i <= endPos; i++) {
                factX = mTempOriginX + mDivistionX * (i+0.25f);
                // Zero or negative values sit on the baseline instead of dropping below the axis.
                if (mClassDatas[i] <= 0) {
                    factY = mOriginY;
                } else {
                    // Each mDivistionY of height stands for 20 units, so a value of 40 lies two
                    // divisions above mOriginY.
                    factY = mOriginY - mClassDatas[i] * mDivistionY / 20;
                }
               
                mPath.lineTo(factX, factY);
            }
            // Drops to the baseline half a column past the last data index; closing the path then
            // returns to the origin, so the axis bounds the area from below.
            mPath.lineTo(mTempOriginX + mDivistionX * (mClassDatas.length-0.5f), mOriginY);
            mPath.close();
            
            mPathPaint.setColor(getResources().getColor(R.color.statistic_green));
            // An alpha of 204 out of 255 keeps the fill partly transparent, so the class area
            // still shows under the personal area drawn later.
            mPathPaint.setAlpha(204);
            canvas.drawPath(mPath, mPathPaint);
            
            // Markers are drawn after the fill so they sit on top: a white 4dp disc with a green
            // 4dp ring.
            for (int i = startPos; i <= endPos; i++) {
                factX = mTempOriginX + mDivistionX * (i+0.25f);
                if (mClassDatas[i] <= 0) {
                    factY = mOriginY;
                } else {
                    factY = mOriginY - mClassDatas[i] * mDivistionY / 20;
                }
                
                mPointPaint.setColor(getResources().getColor(R.color.statistic_white));
                mPointPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(factX, factY , ActivityUtil.dip2px(4),
                            mPointPaint);
                mPointPaint.setColor(getResources().getColor(R.color.statistic_green));
                mPointPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(factX, factY , ActivityUtil.dip2px(4),
                        mPointPaint);
            }
        }

        // Same steps as the class series but in yellow. It is drawn afterwards, so its area and
        // markers cover the class layer where they overlap.
        if (mPersonalDatas != null && mPersonalDatas.length > 0) {
            mPath.reset();
            mPath.moveTo(mTempOriginX, mOriginY);
            int startPos = (int) (-mTempOriginX / mDivistionX);
            if (startPos < 0) {
                startPos = 0;
            }
            int endPos = (int) ((getMeasuredWidth() - mTempOriginX) / mDivistionX) + 1;
            if (endPos >= mPersonalDatas.length) {
                endPos = mPersonalDatas.length - 1;
            }
            for (int i = startPos; i <= endPos; i++) {
                factX = mTempOriginX + mDivistionX * (i+0.25f);
                if (mPersonalDatas[i] <= 0) {
                    factY = mOriginY;
                } else {
                    factY = mOriginY - mPersonalDatas[i] * mDivistionY / 20;
                }
               
                mPath.lineTo(factX, factY);
            }
            mPath.lineTo(mTempOriginX + mDivistionX * (mPersonalDatas.length-0.5f), mOriginY);
            mPath.close();
            
            mPathPaint.setColor(getResources().getColor(R.color.statistic_yellow));
            mPathPaint.setAlpha(204);
            canvas.drawPath(mPath, mPathPaint);
            
            for (int i = startPos; i <= endPos; i++) {
                factX = mTempOriginX + mDivistionX * (i+0.25f);
                if (mPersonalDatas[i] <= 0) {
                    factY = mOriginY;
                } else {
                    factY = mOriginY - mPersonalDatas[i]* mDivistionY / 20;
                }
                
                mPointPaint.setColor(getResources().getColor(R.color.statistic_white));
                mPointPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(factX, factY , ActivityUtil.dip2px(4),
                            mPointPaint);
                mPointPaint.setColor(getResources().getColor(R.color.statistic_yellow));
                mPointPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(factX, factY , ActivityUtil.dip2px(4),
                        mPointPaint);
            }
        }

        // 当用户选择了一个点，则进行点的样式的描绘和浮窗的展示
        if (mIsPersonalPointFocused || mIsClassPointFocused) {
            // x comes from the last tap. The class value is preferred when both flags are set.
            factX = mTempOriginX + mDivistionX * (x+0.25f);
            if (mIsClassPointFocused && x < mClassDatas.length) {
                if (mClassDatas[x] < 0) {
                    factY = mOriginY;
                } else {
                    factY = mOriginY - mClassDatas[x]
                            * mDivistionY / 20;
                }
            } else if (mIsPersonalPointFocused && x < mPersonalDatas.length) {
                if (mPersonalDatas[x] < 0) {
                    factY = mOriginY;
                } else {
                    factY = mOriginY - mPersonalDatas[x]
                            * mDivistionY / 20;
                }
            }
            
            // The popup is painted before the highlighted marker, so the marker is drawn after it.
            drawPopupWindow(canvas, factX, factY, x);
            
            mPointPaint.setColor(getResources().getColor(R.color.statistic_white));
            mPointPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(factX, factY, ActivityUtil.dip2px(4),
                    mPointPaint);
            
            // The highlight is a white 4dp ring with a 3dp fill in the series colour.
            mPointPaint.setColor(getResources().getColor(mIsClassPointFocused ? R.color.statistic_green: R.color.statistic_yellow));
            mPointPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(factX, factY, ActivityUtil.dip2px(3),
                    mPointPaint);
        }
	}

	/**
	 * Selection is decided only on ACTION_UP and only when class data exists. Columns are scanned
	 * left to right. A column within 40px of the tap horizontally updates x; a class hit then
	 * needs the tap within 40px vertically, and a personal hit within 20px. A hit sets its flag
	 * and returns at once; a miss clears the checked flags and the scan goes on.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // 以点击点离点的中心距离表达点击的有效范围（像素）
        float spaceClass, spacePersonal, tempOriginX, originY, tempOriginY;
        float tempX;
        float tempClassY;
        float tempPersonalY;

        // 当前原点的X位置
        tempOriginX = mTempOriginX;
        // 原点的Y位置
        originY = mOriginY;
        // 初始点的Y位置
        tempOriginY = mOriginY;

        if (event.getAction() == MotionEvent.ACTION_UP && mClassDatas != null) {
            // 班级点与个人点的有效点击距离
            spaceClass = 40f;
            spacePersonal = 20f;

            for (int i = 0; i < mClassDatas.length; i++) {
                tempX = tempOriginX + (i+0.25f) * mDivistionX;
                System.out.println(">>>");
                // 点击点的X轴有效点击范围
                if (event.getX() < (tempX + spaceClass)
                        && event.getX() > (tempX - spaceClass)) {
                    // x is updated as soon as the tap falls in this column's band, even if neither
                    // vertical test matches afterwards.
                    x = i;
                    // 点击点的Y轴有效点击范围
                    tempClassY = tempOriginY - mClassDatas[i]
                            * mDivistionY / 20;
                    // Example: with mOriginY 600, mDivistionY 50 and a value of 40, the marker
                    // centre is at 500, so taps between y 460 and 540 select it.
                    if (event.getY() < (tempClassY + spaceClass)
                            && event.getY() > (tempClassY - spaceClass)) {
                        // 选中班级点
                        mIsClassPointFocused = true;
                        invalidate();
                        return super.onTouchEvent(event);
                    } else {
                        mIsClassPointFocused = false;
                        // Personal data is tested only after a class miss, with half the
                        // tolerance. The index guard covers a personal array shorter than the
                        // class array.
                        if (mPersonalDatas != null && i < mPersonalDatas.length) {
                            tempPersonalY = tempOriginY-mPersonalDatas[i]
                                    * mDivistionY / 20;
                            // 个人点的有效点击范围
                            if (event.getY() < (tempPersonalY + spacePersonal)
                                    && event.getY() > (tempPersonalY - spacePersonal)) {
                                mIsPersonalPointFocused = true;
                                invalidate();
                                return super.onTouchEvent(event);
                            } else {
                                mIsPersonalPointFocused = false;
                            }
                        }
                    }
                }

            }
            // Reached when no marker was hit; redraws with whatever flags the scan left.
            invalidate();
        }
        return super.onTouchEvent(event);
	}
}
