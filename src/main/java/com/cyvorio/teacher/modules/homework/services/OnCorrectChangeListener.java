/*
 * Callback receiving an int position together with one AnswerItem.
 */
package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.database.bean.AnswerItem;

public interface OnCorrectChangeListener {
	public void onCorrectChange(int position, AnswerItem answerItem);
}
