/*
 * Draws the class rate and the student's own rate as two overlapping filled areas, with ring
 * markers at each visible column anchor, over the date labels and axes of CoordinateView. A tap
 * selects the point near the finger on either series; the next redraw highlights it and shows the
 * detail popup. A click on that popup opens a homework result ranking screen for the selected
 * item, built from selectedRecord and shown through the fragment field.
 */
package com.cyvorio.teacher.modules.students.statistic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.students.hmkresultrank.HomeworkResultRankFragment;

public class LearningDynamicGraphView extends CoordinateView {

    private Path areaPathFirst;
    private Path areaPathSecond;

    private Paint firstAreaPaint;
    private Paint secondAreaPaint;
    private Paint pointFillPaint;
    private Paint pointStrokePaint;

    public LearningDynamicGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LearningDynamicGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    @Override
    protected void initView() {
        // After the base layout, builds the two area paints with rounded corners and 80 % opacity,
        // and the shared marker paints, whose colours are set during each draw.
        super.initView();

        if (Build.VERSION.SDK_INT >= 11) {
            //关闭硬件加速
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The paths are recreated on each call; onDraw resets them before every use.
        areaPathFirst = new Path();
        areaPathSecond = new Path();

        if (firstAreaPaint == null) {
            firstAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            firstAreaPaint.setStyle(Paint.Style.FILL);
            firstAreaPaint.setPathEffect(new CornerPathEffect(3));
            firstAreaPaint.setColor(mainColor);
            firstAreaPaint.setAlpha(204);
        }
        if (secondAreaPaint == null) {
            secondAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            secondAreaPaint.setStyle(Paint.Style.FILL);
            secondAreaPaint.setPathEffect(new CornerPathEffect(3));
            secondAreaPaint.setColor(yellowColor);
            secondAreaPaint.setAlpha(204);
        }
        if (pointFillPaint == null) {
            pointFillPaint = new Paint();
            pointFillPaint.setStyle(Paint.Style.FILL);
            pointFillPaint.setStrokeWidth(1);
            pointFillPaint.setAntiAlias(true);
        }
        if (pointStrokePaint == null) {
            pointStrokePaint = new Paint();
            pointStrokePaint.setStyle(Paint.Style.STROKE);
            pointStrokePaint.setStrokeWidth(1);
            pointStrokePaint.setAntiAlias(true);
        }

    }

    @Override
    public OnClickListener getOnClickListener() {
        return detailClickListener;
    }

    /**
     * Opens details only for a valid selection whose own rate is positive, so items with an own
     * rate of 0 or one of the negative status codes do nothing.
     */
    private OnClickListener detailClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (dataList == null || selectedIndex >= dataList.size() || selectedIndex < 0
                    || dataList.get(selectedIndex).rightRate <= 0 || selectedRecord == null) {
                return;
            }

            Bundle bundle = new Bundle();
            // Student name, id and class id come from selectedRecord's title, subject and content
            // fields; extra and timestamp were filled by showDetailPopup for this item.
            bundle.putString("student_name", selectedRecord.title);
            bundle.putString("student_id", selectedRecord.subject);
            bundle.putString("class_id", selectedRecord.content);
            bundle.putString("homework_id", selectedRecord.extra);
            bundle.putLong("date", selectedRecord.timestamp);
            // Needs fragment to be assigned: its activity is used to create the details fragment,
            // and it performs the navigation.
            HomeworkResultRankFragment details = (HomeworkResultRankFragment) Fragment.instantiate(
                    fragment.getActivity(), HomeworkResultRankFragment.class.getName(), bundle);
            fragment.navigateTo(details);
        }
    };

    @Override
    public int getGraphaNameResource() {
        return R.drawable.learning_dynamic_graph_name;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Date labels are drawn before the range check, so they appear even when the selection
        // index is out of range.
        drawDateLabels(canvas);
        if (dataList == null || dataList.size() <= 0 || selectedIndex >= dataList.size() || selectedIndex < 0) {
            return;
        }

        int startIndex = (int) (-scrollX / columnWidth);
        if (startIndex < 0) {
            startIndex = 0;
        }
        int endIndex = (int) ((getMeasuredWidth() - scrollX) / columnWidth) + 1;
        if (endIndex >= dataList.size()) {
            endIndex = dataList.size() - 1;
        }

        areaPathFirst.reset();
        // Each area starts on the baseline at column 0's left edge, runs through the visible
        // points, and ends on the baseline half a column before the last column's right edge, then
        // closes.
        areaPathFirst.moveTo(scrollX, bottomY);
        for (int i = startIndex; i <= endIndex; i++) {
            float cx = scrollX + columnWidth * (i + barOffsetRatio);
            float cy = dataList.get(i).classRightRate;
            // Rates of 0 or below sit on the baseline; a rate of 80 with 50 px rows sits 200 px
            // above it.
            cy = cy <= 0 ? bottomY : bottomY - cy * rowHeight / 20;
            areaPathFirst.lineTo(cx, cy);
        }
        areaPathFirst.lineTo(scrollX + columnWidth * (dataList.size() - 0.5f), bottomY);
        areaPathFirst.close();
        canvas.drawPath(areaPathFirst, firstAreaPaint);
        // Reset on each frame because the selection markers below recolour this shared paint.
        pointFillPaint.setColor(whiteColor);
        for (int i = startIndex; i <= endIndex; i++) {
            float cx = scrollX + columnWidth * (i + barOffsetRatio);
            float cy = dataList.get(i).classRightRate;
            cy = cy <= 0 ? bottomY : bottomY - cy * rowHeight / 20;
            // Markers are white-filled rings, 4 dp in radius, outlined in the series colour.
            canvas.drawCircle(cx, cy, ActivityUtil.dip2px(4), pointFillPaint);
            pointStrokePaint.setColor(mainColor);
            canvas.drawCircle(cx, cy, ActivityUtil.dip2px(4), pointStrokePaint);
        }

        areaPathSecond.reset();
        // The own-rate area is drawn second, so it covers the class area where the two overlap.
        areaPathSecond.moveTo(scrollX, bottomY);
        for (int i = startIndex; i <= endIndex; i++) {
            float cx = scrollX + columnWidth * (i + barOffsetRatio);
            float cy = dataList.get(i).rightRate;
            cy = cy <= 0 ? bottomY : bottomY - cy * rowHeight / 20;
            areaPathSecond.lineTo(cx, cy);
        }
        areaPathSecond.lineTo(scrollX + columnWidth * (dataList.size() - 0.5f), bottomY);
        areaPathSecond.close();
        canvas.drawPath(areaPathSecond, secondAreaPaint);
        for (int i = startIndex; i <= endIndex; i++) {
            float cx = scrollX + columnWidth * (i + barOffsetRatio);
            float cy = dataList.get(i).rightRate;
            cy = cy <= 0 ? bottomY : bottomY - cy * rowHeight / 20;
            canvas.drawCircle(cx, cy, ActivityUtil.dip2px(4), pointFillPaint);
            pointStrokePaint.setColor(yellowColor);
            canvas.drawCircle(cx, cy, ActivityUtil.dip2px(4), pointStrokePaint);
        }

        if (touchedFirstSeries) {
            showDetailPopup(canvas, selectedX, selectedY);
            // The selected marker is drawn inverted: a white ring around a 3 dp dot in the series
            // colour.
            pointStrokePaint.setColor(whiteColor);
            canvas.drawCircle(selectedX, selectedY, ActivityUtil.dip2px(4), pointStrokePaint);
            pointFillPaint.setColor(mainColor);
            canvas.drawCircle(selectedX, selectedY, ActivityUtil.dip2px(3), pointFillPaint);
        } else if (touchedSecondSeries) {
            showDetailPopup(canvas, selectedX, selectedY);
            pointStrokePaint.setColor(whiteColor);
            canvas.drawCircle(selectedX, selectedY, ActivityUtil.dip2px(4), pointStrokePaint);
            pointFillPaint.setColor(yellowColor);
            canvas.drawCircle(selectedX, selectedY, ActivityUtil.dip2px(3), pointFillPaint);
        } else {
            currentPopup.dismiss();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchedFirstSeries = false;
                touchedSecondSeries = false;
                break;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y;
                // The hit test first requires x within touchSlop of the column anchor, then y
                // within touchSlop of the class point, otherwise of the own point. Example:
                // scrollX 30, 60 px columns and x 100 give index 1 and anchor 105, which is
                // accepted; a class point at y 200 then accepts y strictly between 175 and 225.
                int touchedIndex = (int) ((x - scrollX) / columnWidth);
                selectedX = scrollX + columnWidth * (touchedIndex + barOffsetRatio);
                if (x > selectedX - touchSlop && x < selectedX + touchSlop) {
                    y = event.getY();
                    // An out-of-range column leaves both flags false from ACTION_DOWN and keeps
                    // the previous selectedIndex.
                    if (dataList == null || touchedIndex >= dataList.size() || touchedIndex < 0) {
                        break;
                    }
                    // Only a tap near the anchor of an existing column changes selectedIndex.
                    selectedIndex = touchedIndex;
                    selectedY = dataList.get(selectedIndex).classRightRate;
                    selectedY = selectedY < 0 ? bottomY : bottomY - selectedY * rowHeight / 20;
                    if (y > selectedY - touchSlop && y < selectedY + touchSlop) {
                        touchedFirstSeries = true;
                        touchedSecondSeries = false;
                    } else {
                        touchedFirstSeries = false;
                        selectedY = dataList.get(selectedIndex).rightRate;
                        selectedY = selectedY < 0 ? bottomY : bottomY - selectedY * rowHeight / 20;
                        if (y > selectedY - touchSlop && y < selectedY + touchSlop) {
                            touchedSecondSeries = true;
                        } else {
                            touchedSecondSeries = false;
                        }
                    }
                } else {
                    touchedFirstSeries = false;
                    touchedSecondSeries = false;
                }
                break;
        }
        // Delegates so that scrolling, clamping and the redraw still happen.
        return super.onTouchEvent(event);
    }
}
