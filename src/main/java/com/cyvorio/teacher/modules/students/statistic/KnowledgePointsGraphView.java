/*
 * Draws each item as two adjacent bars on the scrolling axes of CoordinateView: the class rate
 * left of the column anchor in the main colour, and the student's own rate right of it in yellow.
 * On ACTION_UP a tap picks the column under the finger and tests the two bars in turn. The base
 * onTouchEvent then scrolls and invalidates, and the next onDraw shows or dismisses the detail
 * popup according to the flags.
 */
package com.cyvorio.teacher.modules.students.statistic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cyvorio.teacher.R;

public class KnowledgePointsGraphView extends CoordinateView {

    private Paint barPaint;
    private float barHalfWidth;

    public KnowledgePointsGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public KnowledgePointsGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        if (barPaint == null) {
            barPaint = new Paint();
            barPaint.setStyle(Paint.Style.FILL);
            barPaint.setAntiAlias(true);
        }

        // Each bar is a fifth of a column wide, so 12 px for 60 px columns.
        barHalfWidth = columnWidth / 5;
    }

    @Override
    public int getGraphaNameResource() {
        return R.drawable.knowledge_points_graph_name;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataList == null || dataList.size() <= 0) {
            return;
        }

        // Only columns that can be on screen are drawn, using the same range computation as
        // drawDateLabels.
        int startIndex = (int) (-scrollX / columnWidth);
        int endIndex = (int) ((getMeasuredWidth() - scrollX) / columnWidth) + 1;

        if (endIndex >= dataList.size()) {
            endIndex = dataList.size() - 1;
        }

        if (startIndex < 0) {
            startIndex = 0;
        }

        for (int i = startIndex; i <= endIndex; i++) {
            float barLeft = scrollX + columnWidth * (i + barOffsetRatio);

            float classRate = dataList.get(i).classRightRate;
            // A rate of 75 with 50 px rows puts the bar top 187.5 px above bottomY.
            float classBarTopY = bottomY - classRate * rowHeight / 20;
            barPaint.setColor(mainColor);
            // 204 of 255 gives about 80 % opacity.
            barPaint.setAlpha(204);
            canvas.drawRect(barLeft - barHalfWidth, classBarTopY, barLeft, bottomY, barPaint);

            float ownRate = dataList.get(i).rightRate;
            float ownBarTopY = bottomY - ownRate * rowHeight / 20;
            barPaint.setColor(yellowColor);
            barPaint.setAlpha(204);
            canvas.drawRect(barLeft, ownBarTopY, barLeft + barHalfWidth, bottomY, barPaint);
        }

        if (touchedFirstSeries) {
            showDetailPopup(canvas, selectedX, selectedY);
        } else if (touchedSecondSeries) {
            showDetailPopup(canvas, selectedX, selectedY);
        } else {
            currentPopup.dismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // A new press clears the selection, so the redraw from the base handler dismisses the
            // popup.
            case MotionEvent.ACTION_DOWN:
                touchedFirstSeries = false;
                touchedSecondSeries = false;
                break;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y;
                // Example: with scrollX 30, 60 px columns and x 100 this gives index 1 and anchor
                // 105. The class bar centre is then 99 with 12 px bars, and a tap within 25 px of
                // it, between the bar top and the axis, hits.
                selectedIndex = (int) ((x - scrollX) / columnWidth);
                if (dataList == null || selectedIndex >= dataList.size() || selectedIndex < 0) {
                    touchedFirstSeries = false;
                    touchedSecondSeries = false;
                    break;
                }
                y = event.getY();
                selectedX = scrollX + columnWidth * (selectedIndex + barOffsetRatio) - barHalfWidth / 2;
                selectedY = dataList.get(selectedIndex).classRightRate;
                // Negative rates map to the baseline, which leaves no height to hit.
                selectedY = selectedY < 0 ? bottomY : bottomY - selectedY * rowHeight / 20;
                if (x > selectedX - touchSlop && x < selectedX + touchSlop && y < bottomY && y > selectedY) {
                    touchedFirstSeries = true;
                    touchedSecondSeries = false;
                } else {
                    touchedFirstSeries = false;
                    // Falls back to the own-rate bar, centred half a bar width right of the
                    // anchor.
                    selectedX = scrollX + columnWidth * (selectedIndex + barOffsetRatio) + barHalfWidth / 2;
                    selectedY = dataList.get(selectedIndex).rightRate;
                    selectedY = selectedY < 0 ? bottomY : bottomY - selectedY * rowHeight / 20;
                    if (x > selectedX - touchSlop && x < selectedX + touchSlop && y < bottomY && y > selectedY) {
                        touchedSecondSeries = true;
                    } else {
                        touchedSecondSeries = false;
                    }
                }
                break;
        }
        // Delegates so that scrolling, clamping and the redraw still happen.
        return super.onTouchEvent(event);
    }
}
