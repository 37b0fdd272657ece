/*
 * Two callbacks: one takes a position and a QuestionItem, the other takes only the QuestionItem.
 */
package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.database.bean.QuestionItem;

public interface OnQuestionChangeListener {
	public void onQuestionChange(int position, QuestionItem questionItem);
	public void onQuestionInfoChange(QuestionItem questionItem);
}
