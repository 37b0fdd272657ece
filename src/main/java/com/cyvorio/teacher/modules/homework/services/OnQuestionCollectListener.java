/*
 * Single callback receiving a collect flag and the affected QuestionItem.
 */
package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.database.bean.QuestionItem;

public interface OnQuestionCollectListener {
    public void onQuestionCollect(boolean isCollect,QuestionItem questionItem);
}
