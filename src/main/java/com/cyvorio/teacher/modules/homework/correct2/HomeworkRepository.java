/*
 * Describes a store for homework questions and a homework submission. It keeps the full question
 * list, a selected subset and per-category counts. Its listener group carries the change and
 * submit events.
 */
package com.cyvorio.teacher.modules.homework.correct2;

import com.cyvorio.teacher.base.bean.HomeworkPublishResult;
import com.cyvorio.teacher.base.bean.QuestionCategoryCount;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public interface HomeworkRepository {

    public void removeSelectedQuestion(QuestionItem questionItem);

    public List<QuestionItem> getSelectedQuestions();

    public void clearSelectedQuestions();

    public List<QuestionItem> getAllQuestions();

    /**
     * allowStarred false leaves starred questions out of the result; true keeps every question of
     * that type.
     */
    public List<QuestionItem> getQuestionsByType(int type, boolean allowStarred);

    public List<QuestionItem> getQuestions();

    public void addQuestions(List<QuestionItem> questionItems);

    public void removeQuestions(List<QuestionItem> questionItems);

    public List<QuestionItem> getStarredQuestions();

    public JSONObject buildQuestionJson(QuestionItem questionItem);

    public void setHomeworkId(String homeworkId);

    public String getHomeworkId();

    public void resetHomeworkCounts();

    public void removeQuestion(QuestionItem questionItem);

    /**
     * In HomeworkRepositoryImpl, the questions with these ids exchange positions only when both
     * ids are found; direction plays no part.
     */
    public void swapQuestions(String fromQuestionId, String toQuestionId, String direction);

    /**
     * Reports through callback and the listener group. In HomeworkRepositoryImpl the network call
     * runs on a new thread, so the method returns before any result arrives.
     */
    public void submitHomework(final String token, final List<ClassInfoItem> selectedTabItems, long startTs, long endTs, String homeworkTitle, String homeworkType, final CorrectionCallback callback);

    public void clearAllQuestions();

    public void addSelectedQuestion(QuestionItem questionItem);

    public void putHomeworkInfo(String categoryId, QuestionCategoryCount questionCategoryCount);

    public HashMap<String, QuestionCategoryCount> getHomeworkInfoMap();

    /**
     * Empties only the pending list. The full and selected lists are left as they are.
     */
    public void clearPendingQuestions();

    public void addQuestionWithId(String sectionId, QuestionItem questionItem);

    public QuestionCategoryCount getHomeworkInfo(String categoryId);

    /**
     * Called by HomeworkRepositoryImpl.submitHomework after a successful submission. It sends one
     * group message per published item.
     */
    public void handleSubmitResponse(HomeworkPublishResult publishResult);

    public HomeworkListenerGroup getListenerGroup();
    /**
     * Sum of the count field over every entry of the homework info map.
     */
    public int getTotalCount();
}
