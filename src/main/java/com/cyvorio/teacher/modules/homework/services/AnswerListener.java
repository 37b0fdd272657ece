package com.cyvorio.teacher.modules.homework.services;

import java.util.List;

/**
 * Told when the labels of an answer change, and when a correction sent through CollectService
 * has been handled.
 */
public interface AnswerListener {
    public void onDataChanged(List positiveItems, List negativeItems);
}
