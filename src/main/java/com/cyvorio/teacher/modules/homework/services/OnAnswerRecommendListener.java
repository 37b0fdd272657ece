package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.solsabex.framework.network.BaseResult;

/**
 * Receives the answer together with the http BaseResult of the recommendation.
 */
public interface OnAnswerRecommendListener {
	public void onAnswerRecommend(AnswerItem answerItem, BaseResult baseObject);
}
