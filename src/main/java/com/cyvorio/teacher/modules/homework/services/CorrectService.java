/*
 * Declares answer-correction operations. Praising, recommending and uploading a correction with
 * text and files each report back through a listener, and three methods fetch correction lists for
 * a homework question. It also keeps drawing-layer state for each question id through
 * saveAnswerLayerStack and getAnswerLayerStack.
 */
package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.cyvorio.teacher.widgets.correct.DrawContaienr;

import java.io.File;
import java.util.List;
import java.util.Stack;

public interface CorrectService {
    /**
     * Unlike CompositionService, this key is a fixed literal and does not follow the interface
     * name.
     */
    static final String SERVICE_NAME = "com.knownbox.wb.teacher_collect_ctrl";

    public CorrectServiceObserver getCorrectServiceObserver();
    public void praiseAnswer(AnswerItem item, OnAnswerPraisedListener listener);
    public void recommendAnswer(AnswerItem item, OnAnswerRecommendListener listener);
    public void uploadCorrect(AnswerItem item, String content, List<File> files, OnUploadCorrectListener listener);
    public void saveAnswerLayerStack(String questionid, CorrectPanelInfo stack);
    public CorrectPanelInfo getAnswerLayerStack(String questionid);
    public void getFillinCorrects(String homeworkId,String questionId, OnCorrectListChangeListener listener);
    public void getCorrects(String homeworkId,String questionId, OnCorrectListChangeListener listener);
    public void getCompositionCorrects(String homeworkId,String questionId, OnCorrectListChangeListener listener);
    /**
     * Saved panel state for one question: the stack of drawn layers, plus whether the raw mark is
     * included, which defaults to true.
     */
    public static class CorrectPanelInfo{
        public Stack<DrawContaienr.DrawLayer> mLayerInfos;
        public boolean isWithRawMark = true;
    }
}
