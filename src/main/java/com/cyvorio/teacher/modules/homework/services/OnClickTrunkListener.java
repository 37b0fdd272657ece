/*
 * Defines two string constants alongside a callback that takes a tag, an answer and a boolean
 * flag.
 */
package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.database.bean.AnswerItem;

public interface OnClickTrunkListener {
	public static final String FLAG_TRUNK = "trunk";
	public static final String FLAG_ANALYSIS = "analysis";
	public void onClickTrunk(String tag, AnswerItem answerItem, boolean isTrunk);
}
