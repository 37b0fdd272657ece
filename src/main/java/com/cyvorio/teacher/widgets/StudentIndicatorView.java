/*
 * Shows one student's tile for homework correction: a picture, text or summary image chosen by
 * setDisplay, a name, a selection border and a mark for the answer status. Child views are looked
 * up in onFinishInflate, and refreshView copies the current HomeworkInfo into them. setAnswerItem
 * always triggers a full refresh and setImageEnabled does so when its value changes. setSelected
 * only updates the name colour and border.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.HomeworkInfo;

/**
 * 教师端作业订正 - 学生信息
 */
public class StudentIndicatorView extends RelativeLayout {

    private ImageView iconView;
    private TextView nameView;
    private View borderView;
    private ImageView markView;
    private CircleProgressView progressView;
    private View verticalLine;
    private TextView originalText;
    private ImageView summaryView;

    /**
     * Item shown by this view. It is null until setAnswerItem is called, and while null the name
     * falls back to a fixed text and no mark is drawn.
     */
    private HomeworkInfo answerItem;

    private boolean imageEnabled = true;

    public StudentIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StudentIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StudentIndicatorView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups must run before refreshView or setSelected, as refreshSelection and
        // updateMark use the views without null checks.
        iconView = (ImageView) findViewById(R.id.correct_student_indicator_icon);
        nameView = (TextView) findViewById(R.id.correct_student_indicator_name);
        borderView = findViewById(R.id.correct_student_indicator_border);
        markView = (ImageView) findViewById(R.id.correct_student_indicator_mark);
        verticalLine = findViewById(R.id.correct_student_indicator_vline);
        progressView = (CircleProgressView) findViewById(R.id.correct_student_indicator_progress);
        originalText = (TextView) findViewById(R.id.correct_student_indicator_text);
        summaryView = (ImageView) findViewById(R.id.correct_student_indicator_summary);
    }

    /**
     * 设置显示类型：0-图片，1-文本，2-汇总
     */
    public void setDisplay(int type) {
        // Any other type leaves all three views as they are.
        switch (type) {
            case 0:
                iconView.setVisibility(VISIBLE);
                summaryView.setVisibility(GONE);
                originalText.setVisibility(GONE);
                break;
            case 1:
                iconView.setVisibility(GONE);
                summaryView.setVisibility(GONE);
                originalText.setVisibility(VISIBLE);
                break;
            case 2:
                iconView.setVisibility(GONE);
                summaryView.setVisibility(VISIBLE);
                originalText.setVisibility(GONE);
                break;
        }
    }

    /**
     * 设置要显示的文字
     */
    public void setOriginalView(String text) {
        // Text is only set while the text view is visible, so setDisplay(1) must come first.
        if (originalText != null && originalText.getVisibility() == VISIBLE) {
            originalText.setText(text);
        }
    }

    /**
     * 设置本项代表的答题条目
     */
    public void setAnswerItem(HomeworkInfo item) {
        answerItem = item;
        refreshView();
    }

    @Override
    public void setSelected(boolean selected) {
        // Only a real change calls refreshSelection, so repeated calls with the same value do
        // nothing.
        if (selected != isSelected()) {
            super.setSelected(selected);
            refreshSelection();
        }
    }

    /**
     * 设置图片是否可用
     */
    public void setImageEnabled(boolean enabled) {
        // Same-value calls skip the refresh and the image reload it would cause.
        if (enabled != imageEnabled) {
            imageEnabled = enabled;
            refreshView();
        }
    }

    /**
     * 更新选择状态
     */
    private void refreshSelection() {
        // Selected names use the app's main colour and others the fixed grey 0xFF707070; the
        // border shows only when selected.
        nameView.setTextColor(isSelected() ? getResources().getColor(R.color.color_main_app)
                : 0xFF707070);
        borderView.setVisibility(isSelected() ? VISIBLE : GONE);
    }

    /**
     * 更新标注图标
     */
    private void updateMark() {
        // Status "2", "0" and "1" pick the right, wrong and half-right marks. Any other status, or
        // a cancelled item, or no item at all, clears the mark with resource 0.
        if (answerItem != null && answerItem.isNotCancelled()) {
            if ("2".equals(answerItem.status)) {
                markView.setImageResource(R.drawable.correct_student_indicator_right);
            } else if ("0".equals(answerItem.status)) {
                markView.setImageResource(R.drawable.correct_student_indicator_wrong);
            } else if ("1".equals(answerItem.status)) {
                markView.setImageResource(R.drawable.correct_student_indicator_halfright);
            } else {
                markView.setImageResource(0);
            }
        } else {
            markView.setImageResource(0);
        }
        // The progress view is hidden whatever the status.
        progressView.setVisibility(GONE);
    }

    /**
     * 保证界面与数据一致
     */
    public void refreshView() {
        // The image only loads while the icon is visible, so after setDisplay(0), refreshView must
        // run again to load it. subjectName is used as the image address, or empty when no item is
        // set.
        if (iconView != null && iconView.getVisibility() == VISIBLE) {
            String url = answerItem != null ? answerItem.subjectName : "";
            iconView.setEnabled(imageEnabled);
            ImageLoader.getInstance().displayImage(url, iconView,
                    R.drawable.default_img, new DefaultImageOptions());
        }
        if (nameView != null) {
            String text = answerItem != null ? answerItem.className : "未知";
            nameView.setText(text);
        }

        refreshSelection();
        // updateMark reads answerItem and clears the mark when no item has been set.
        updateMark();
    }
}
