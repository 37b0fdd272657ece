/*
 * Single callback that hands one AnswerItem to refreshDisplay.
 */
package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.database.bean.AnswerItem;

public interface OnDisplayStudentMarkListener {

    public void refreshDisplay(AnswerItem info);

}
