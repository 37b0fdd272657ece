/*
 * Callback receiving a mark id together with a list of AnswerItem objects.
 */
package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.database.bean.AnswerItem;

import java.util.List;

public interface OnClickMarkListener {
	public void onClickMark(int mMarkId, List<AnswerItem> answerList);
}
