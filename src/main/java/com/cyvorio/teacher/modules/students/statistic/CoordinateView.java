/*
 * Base class for the student statistics charts: it lays out a 0–100 value axis over five rows and
 * a set of columns, one per dataList entry, that scrolls sideways, and leaves drawing the data
 * series to subclasses. Subclass constructors call initView. Their onDraw runs this class's border
 * and axis drawing first. Their touch handlers set the selection flags and then delegate to this
 * class's onTouchEvent, which scrolls and invalidates. All of them share scrollX as the screen x
 * of column 0's left edge, so column i is anchored at scrollX + columnWidth * (i +
 * barOffsetRatio). When a selection flag is set, showDetailPopup places one of three popups next
 * to the selected point.
 */
package com.cyvorio.teacher.modules.students.statistic;

import android.annotation.SuppressLint;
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
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.DataBean;
import com.cyvorio.teacher.modules.students.StudentInfoFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class CoordinateView extends View {

    /**
     * Screen position of the selected point or bar, set by subclass touch handling and used to
     * place the popup.
     */
    protected float selectedX;
    protected float selectedY;
    private Path path = new Path();// 虚线
    private PathEffect dashEffect = new DashPathEffect(new float[]{8, 2, 8, 2}, 8);
    protected StudentInfoFragment fragment;
    /**
     * showDetailPopup writes the selected item's homework id and date into this record, where a
     * subclass click listener can read them.
     */
    protected DataBean selectedRecord;
    private Bitmap graphNameBitmap;
    protected Context context;
    /**
     * Which of the two series the last tap hit; at most one is true after a tap, and with both
     * false the subclass onDraw dismisses the popup.
     */
    protected boolean touchedFirstSeries;
    protected boolean touchedSecondSeries;
    // 1：未确定，2：上下拉，3：左右拉
    private int dragState = 1;
    private float downX = 0;
    private float downY = 0;
    /**
     * Fraction of a column width from its left edge to the column's anchor point: with 60 px
     * columns the anchor sits 15 px in.
     */
    protected final float barOffsetRatio = 0.25f;
    /**
     * Used in two ways: in onTouchEvent it is compared with the squared drag distance, so a move
     * counts once it passes 5 px; subclasses use it as a pixel tolerance around a point.
     */
    protected final float touchSlop = 25.0f;
    /**
     * Plot area bounds in pixels, filled in by initView from the measured size.
     */
    protected float leftMargin;
    protected float bottomY;
    protected float contentRight;
    protected float topMargin;
    protected int visibleColumns;        // 一个屏幕能显示几个列
    protected int rowCount;
    protected float columnWidth;
    /**
     * Each row spans 20 value units, so a value v is drawn at bottomY - v * rowHeight / 20.
     */
    protected float rowHeight;
    protected Paint linePaint;
    protected Paint textPaint;

    private Paint baseLinePaint;
    private Paint gridPaint;
    private Paint labelPaint;
    private Paint highlightLabelPaint;
    private Paint dateLabelPaint;
    private Paint selectedLabelPaint;
    private Paint hintPaint;
    private RectF graphNameRect;
    protected int borderTopColor;
    protected int borderBottomColor;
    protected int greenColor;
    protected int yellowColor;
    protected int mainColor;
    protected int blackColor;
    protected int whiteColor;

    // 传入的数据源
    protected List<StudentStatistic.HomeworkItem> dataList;
    protected int selectedIndex;
    /**
     * After a gesture ends this stays between minScrollX and maxScrollX (which is leftMargin);
     * during a drag it can overshoot a bound by one move step.
     */
    protected float scrollX;
    protected float maxScrollX;
    protected float minScrollX;

    private SectionRatePopup topPopup;
    private SectionRatePopup leftPopup;
    private SectionRatePopup rightPopup;

    /**
     * The popup shown last, so subclass onDraw can dismiss whichever one is visible.
     */
    protected SectionRatePopup currentPopup;

    public CoordinateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CoordinateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Derives the layout from the measured size, so its values only fit once the view has a size.
     * dataList should be set before this runs, since it fixes the scroll range. The null checks
     * create the Paints only on the first call, while the popups and the title bitmap are created
     * again on every call.
     */
    protected void initView() {
        leftMargin = ActivityUtil.dip2px(30);
        bottomY = getMeasuredHeight() - ActivityUtil.dip2px(35);
        contentRight = getMeasuredWidth();
        topMargin = ActivityUtil.dip2px(45);

        visibleColumns = 5;
        rowCount = 5;
        // With a leftMargin of 30 px on a 330 px wide view, each of the 5 visible columns is 60 px
        // wide.
        columnWidth = (contentRight - leftMargin) / visibleColumns;
        rowHeight = (bottomY - topMargin) / rowCount;

        if (dataList != null) {
            if (dataList.size() <= 5) {
                scrollX = leftMargin;
            } else {
                // This sets scrollX outright. With 8 items and 60 px columns, it gives -180,
                // which equals minScrollX, so the last columns are in view.
                scrollX = -columnWidth * (dataList.size() - visibleColumns);
            }
        } else {
            scrollX = leftMargin;
        }
        maxScrollX = leftMargin;
        // With fewer than five items the range collapses to leftMargin and the view cannot scroll;
        // with exactly five items the formula below gives 0.
        if (dataList == null || dataList.size() < visibleColumns) {
            minScrollX = leftMargin;
        } else {
            // Same as -columnWidth * (n - 5), the value the initial scrollX above uses.
            minScrollX = -(dataList.size() - visibleColumns) * (contentRight - leftMargin) / visibleColumns;
        }

        borderTopColor = getResources().getColor(R.color.statistic_border_line_top);
        borderBottomColor = getResources().getColor(R.color.statistic_border_line_bottom);
        mainColor = getResources().getColor(R.color.color_main_app);
        blackColor = getResources().getColor(R.color.statistic_black);
        whiteColor = getResources().getColor(R.color.statistic_white);
        greenColor = getResources().getColor(R.color.statistic_green_leap);
        yellowColor = getResources().getColor(R.color.statistic_yellow);
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(1);
            linePaint.setAntiAlias(true);
        }
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setAntiAlias(true);
        }
        if (baseLinePaint == null) {
            baseLinePaint = new Paint();
            baseLinePaint.setColor(mainColor);
        }
        if (gridPaint == null) {
            gridPaint = new Paint(linePaint);
            gridPaint.setColor(mainColor);
            gridPaint.setAlpha(255);
        }
        if (labelPaint == null) {
            labelPaint = new Paint(textPaint);
            labelPaint.setTextSize(ActivityUtil.dip2px(12));
            labelPaint.setColor(blackColor);
        }
        if (highlightLabelPaint == null) {
            highlightLabelPaint = new Paint(textPaint);
            highlightLabelPaint.setTextSize(ActivityUtil.dip2px(13));
            highlightLabelPaint.setColor(mainColor);
        }
        if (dateLabelPaint == null) {
            dateLabelPaint = new Paint(textPaint);
            dateLabelPaint.setColor(mainColor);
            dateLabelPaint.setTextSize(ActivityUtil.dip2px(12));
        }
        if (selectedLabelPaint == null) {
            selectedLabelPaint = new Paint(textPaint);
            selectedLabelPaint.setTextSize(ActivityUtil.dip2px(13));
            selectedLabelPaint.setColor(whiteColor);
        }
        if (hintPaint == null) {
            hintPaint = new Paint(textPaint);
            hintPaint.setTextSize(ActivityUtil.dip2px(12));
        }
        topPopup = new SectionRatePopup(context, R.layout.layout_popupwindow_top);
        leftPopup = new SectionRatePopup(context, R.layout.layout_popupwindow_left);
        rightPopup = new SectionRatePopup(context, R.layout.layout_popupwindow_right);
        currentPopup = topPopup;

        // Subclasses pick the title image through getGraphaNameResource; it is scaled into a box
        // 60 dp wide near the top right corner.
        graphNameBitmap = BitmapFactory.decodeResource(getResources(), getGraphaNameResource());
        graphNameRect = new RectF(getMeasuredWidth() - ActivityUtil.dip2px(70), 1, getMeasuredWidth() - ActivityUtil.dip2px(10), ActivityUtil.dip2px(20));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only the frame; subclasses call this first and paint their series on top.
        super.onDraw(canvas);
        drawBorders(canvas);
        drawYAxis(canvas);
    }

    protected void drawBorders(Canvas canvas) {
        linePaint.setColor(borderTopColor);
        // Two 1 px lines at y 2 and y 4, in the top and bottom border colours, form the top
        // border.
        canvas.drawLine(0, 2, getMeasuredWidth(), 2, linePaint);
        linePaint.setColor(borderBottomColor);
        canvas.drawLine(0, 4, getMeasuredWidth(), 4, linePaint);

        if (graphNameBitmap != null) {
            canvas.drawBitmap(graphNameBitmap, null, graphNameRect, textPaint);
        }
    }

    /**
     * Draws rowCount + 1 horizontal lines upward from the baseline, labelled 0, 20, … 100, with
     * each label right-aligned 7 dp left of leftMargin.
     */
    protected void drawYAxis(Canvas canvas) {
        for (int i = 0; i <= rowCount; i++) {
            String label = String.valueOf(i * 20);
            float lineY = bottomY - i * rowHeight;
            float textY = lineY + ActivityUtil.dip2px(3);

            // i = 0 is the solid baseline. i = 3, the 60 line, is a fully opaque dashed line with
            // a larger label in the main colour. The other lines are half-transparent dashes.
            if (i == 0) {
                canvas.drawLine(leftMargin, lineY, contentRight, lineY, baseLinePaint);
                canvas.drawText(label, leftMargin - labelPaint.measureText(label) - ActivityUtil.dip2px(7), textY, labelPaint);
                continue;
            } else if (i == 3) {
                // 第三条长虚线
                gridPaint.setAlpha(255);
                float labelX = leftMargin - highlightLabelPaint.measureText(label) - ActivityUtil.dip2px(7);
                drawDashedLine(canvas, leftMargin, lineY, contentRight, lineY,
                        gridPaint);
                canvas.drawText(label, labelX, textY, highlightLabelPaint);
                continue;
            }

            // 绘制虚线
            gridPaint.setAlpha(128);
            // The alpha is set on every pass because gridPaint is shared with the i == 3 branch,
            // which raises it to 255.
            drawDashedLine(canvas, leftMargin, lineY, contentRight, lineY,
                    gridPaint);

            float labelX = leftMargin - labelPaint.measureText(label) - ActivityUtil.dip2px(7);
            canvas.drawText(label, labelX, textY, labelPaint);
        }
    }

    /**
     * Draws a time and a date under each column in the visible range, centred on the same anchor x
     * as the series points; items without a positive date are skipped.
     */
    protected void drawDateLabels(Canvas canvas) {
        if (dataList == null) {
            return;
        }
        // Example: with scrollX -180 and 60 px columns on a 330 px view, startIndex is 3 and
        // endIndex is 9, which is cut to the last index, 7, for eight items.
        int startIndex = (int) (-scrollX / columnWidth);
        if (startIndex < 0) {
            startIndex = 0;
        }
        int endIndex = (int) ((getMeasuredWidth() - scrollX) / columnWidth) + 1;
        if (endIndex >= dataList.size()) {
            endIndex = dataList.size() - 1;
        }
        for (int i = startIndex; i <= endIndex; i++) {
            String timeStr;
            String dateStr;
            if (dataList.get(i).date > 0) {
                timeStr = formatDate(dataList.get(i).date, "HH:mm");
                dateStr = formatDate(dataList.get(i).date, "MM/dd");
            } else {
                continue;
            }

            // The widths come from fixed sample strings, so every label gets the same offset from
            // its anchor.
            float textWidth = dateLabelPaint.measureText("88:88");
            canvas.drawText(timeStr, scrollX + columnWidth * (i + barOffsetRatio) - textWidth / 2, bottomY + ActivityUtil.dip2px(14), dateLabelPaint);

            textWidth = dateLabelPaint.measureText("03/04");
            canvas.drawText(dateStr, scrollX + columnWidth * (i + barOffsetRatio) - textWidth / 2, bottomY + ActivityUtil.dip2px(30), dateLabelPaint);

        }
    }

    /**
     * Fills the popup text from the selected item and places the popup beside (selectedX,
     * selectedY); nothing is drawn on the canvas. Negative class rates show as 0, and an own rate
     * of -1 or -2 shows a fixed status text instead of a percentage.
     */
    protected void showDetailPopup(Canvas canvas, float selectedX, float selectedY) {
        if (dataList == null || selectedIndex >= dataList.size() || selectedIndex < 0) {
            return;
        }
        String title = dataList.get(selectedIndex).sectionName;
        int classRate = (int) dataList.get(selectedIndex).classRightRate;
        if (classRate < 0) {
            classRate = 0;
        }
        int rightRate = (int) dataList.get(selectedIndex).rightRate;
        String mrate = "";
        if (rightRate == -1) {
            mrate = "我的未批改";
        } else if (rightRate == -2) {
            mrate = "我的未交";
        } else {
            mrate = "我的" + rightRate + "%";
        }
        // Stored so that a click listener can open the details for this item.
        selectedRecord.extra = dataList.get(selectedIndex).homeworkId;
        selectedRecord.timestamp = dataList.get(selectedIndex).date;
        int[] location = new int[2];
        this.getLocationInWindow(location);
        int top = location[1] - topPopup.getPopupHeight() / 2;
        // Within half a popup width of the left edge the left popup is used; within half a width
        // of contentRight the right popup is used, shown to the left of the point; otherwise the
        // top popup is centred above it. Example: a 200 px wide popup with selectedX 80 picks the
        // left popup.
        if (selectedX < leftPopup.getPopupWidth() / 2) {
            leftPopup.showAt(this, location[0] + 10 + selectedX, top + selectedY);
            currentPopup = leftPopup;
        } else if (contentRight - selectedX < rightPopup.getPopupWidth() / 2) {
            top = location[1] - rightPopup.getPopupHeight() / 2;
            int left = location[0] - rightPopup.getPopupWidth() - 10;
            rightPopup.showAt(this, left + selectedX, top + selectedY);
            currentPopup = rightPopup;
        } else {
            top = location[1] - topPopup.getPopupHeight() - 10;
            int left = location[0] - topPopup.getPopupWidth() / 2;
            topPopup.showAt(this, left + selectedX, top + selectedY);
            currentPopup = topPopup;
        }
        // bindData runs after showAt and passes the listener from getOnClickListener, which is
        // null in this class.
        currentPopup.bindData(title, "平均" + classRate + "%", mrate, getOnClickListener());
    }

    /**
     * Subclasses override this to make the popup clickable.
     */
    public View.OnClickListener getOnClickListener() {
        return null;
    }

    /**
     * Reuses the shared path and leaves the dash effect set on the given paint.
     */
    protected void drawDashedLine(Canvas canvas, float startX, float startY, float stopX,
                                  float stopY, Paint paint) {
        path.reset();
        path.moveTo(startX, startY);
        path.lineTo(stopX, stopY);
        paint.setPathEffect(dashEffect);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragState = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a drag has pushed scrollX past a bound, further moves are ignored until
                // ACTION_UP clamps it back.
                if (scrollX > maxScrollX || scrollX < minScrollX) {
                    break;
                }
                // 数据不足一屏时不响应滑动
                if (dataList != null && dataList.size() <= 5) {
                    // Returning false here also skips the invalidate below.
                    return false;
                }
                float moveX = event.getX() - downX;
                float moveY = event.getY() - downY;
                // The direction is decided once per gesture, by the first move past the slop: a
                // vertical move hands the gesture back to the parent, a horizontal one asks the
                // parent not to intercept.
                if (moveX * moveX + moveY * moveY > touchSlop && dragState == 1) {
                    if (Math.abs(moveY) > Math.abs(moveX)) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        dragState = 2;
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        dragState = 3;
                    }
                }
                if (dragState == 3) {
                    // downX is reset after each step, so scrollX grows by the movement since the
                    // last event rather than since the press.
                    scrollX += moveX;
                    downX = event.getX();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // At the end of a gesture, the parent may intercept again and scrollX is clamped
                // into [minScrollX, maxScrollX].
                getParent().requestDisallowInterceptTouchEvent(false);
                downX = 0;
                if (scrollX >= maxScrollX) {
                    scrollX = maxScrollX;
                } else if (scrollX <= minScrollX) {
                    scrollX = minScrollX;
                }
                break;
        }
        invalidate();
        return true;
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(long timeStamp, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(timeStamp));
    }

    /**
     * Drawable resource id of the chart's title image, decoded in initView.
     */
    public abstract int getGraphaNameResource();

}
