/*
 * Three callbacks, each keyed by homework id and question id: one on start, one that delivers the
 * AnswerItem list, and one on failure.
 */
package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.database.bean.AnswerItem;

import java.util.List;

public interface OnCorrectListChangeListener {
	public void onStartGetCorrects(String homeworkId, String questionId);
	public void onGetCorrectList(String homeworkId, String questionId, List<AnswerItem> answers);
    public void onFailed(String homeworkId, String questionId);
}
