/*
 * Single callback that receives a question type as a string.
 */
package com.cyvorio.teacher.modules.homework.services;

public interface OnGetQuestionTypesListener {
    public void onGetQuestionTypes(String type);
}
