package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.cyvorio.teacher.base.http.BaseObject;

/**
 * Receives the answer together with the http BaseObject of the recommendation.
 */
public interface OnAnswerRecommendListener {
	public void onAnswerRecommend(AnswerItem answerItem, BaseObject baseObject);
}
