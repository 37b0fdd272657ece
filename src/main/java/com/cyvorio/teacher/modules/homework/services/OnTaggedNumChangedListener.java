/*
 * Single callback that receives one AnswerItem and nothing else.
 */
package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.database.bean.AnswerItem;

public interface OnTaggedNumChangedListener {
    public void onTaggedNumChange(AnswerItem info);
}
