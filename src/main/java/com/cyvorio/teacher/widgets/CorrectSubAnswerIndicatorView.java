/*
 * Shows one sub-answer of a homework item as a labelled marker whose background and text colour
 * follow its correction state. The child views are looked up once inflation finishes, and
 * setFillInAnswerItem stores the attachment and redraws the marker from it at once, so an item can
 * only be set after inflation from a layout holding both child ids.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.HomeworkInfo;

public class CorrectSubAnswerIndicatorView extends RelativeLayout{
	
	private View indicatorBg;
	private TextView answerNoText;
	
	private HomeworkInfo.Attachment answerItem;
	
	public CorrectSubAnswerIndicatorView(Context context) {
		super(context);
	}
	
	public CorrectSubAnswerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		indicatorBg = findViewById(R.id.correct_sub_answer_indicator_bg);
		// Both lookups happen here because the children exist only after the layout has been
		// inflated, and updateIndicator uses them without null checks.
		answerNoText = (TextView)findViewById(R.id.correct_sub_answer_indicator_answerno);
	}
	
	public void setFillInAnswerItem(HomeworkInfo.Attachment answerItem) {
		this.answerItem = answerItem;
		updateIndicator();
	}
	
	public HomeworkInfo.Attachment getAnswerItem() {
		return answerItem;
	}
	
	// "2" marks a right answer, "0" a wrong one, anything else an uncorrected one
	public void updateIndicator() {
		// A null item leaves the marker showing whatever it showed before.
		if (answerItem != null) {
			// The label comes from the attachment's type field, while its name field picks the
			// state below.
			answerNoText.setText(answerItem.type);
			if ("2".equals(answerItem.name)) {
				indicatorBg.setBackgroundResource(R.drawable.answer_indicator_right);
				answerNoText.setTextColor(Color.WHITE);
			} else if ("0".equals(answerItem.name)) {
				indicatorBg.setBackgroundResource(R.drawable.answer_indicator_wrong);
				answerNoText.setTextColor(Color.WHITE);
			} else {
				indicatorBg.setBackgroundResource(R.drawable.answer_indicator_uncorrect);
				answerNoText.setTextColor(0xFF909090);
			}
		}
	}
}
