/*
 * Declares the contract for assembling a homework. It covers a working question list with add,
 * remove and per-type queries, a separate list of questions marked for deletion, and a collect
 * call carrying isFav. It also covers submission to chosen classes with a deadline, reported
 * through a SubmitHomeworkListener and the observer from getObserver.
 */
package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.services.BaseService;

import java.util.List;

public interface MakeHomeworkService extends BaseService {
	
	public static final String SERVICE_NAME = "com.knownbox.teacher_makehomework";
	public void addQuestion(String sourceId, QuestionItem questionItem);
	public void removeQuestion(QuestionItem questionItem);
	public void removeQuestions(List<QuestionItem> questionItems);
	public void submitHomework(String token, List<ClassInfoItem> classInfoItems, long deadLine, SubmitHomeworkListener listener);
	public List<QuestionItem> getQuestionList();
	public MakeHomeworkServiceObserver getObserver();
	public List<Integer> getSourceTypeList();
	public List<QuestionItem> getQuestionByType(int type);
	public void addDeleteQuestion(QuestionItem item);
	public void removeDelete(QuestionItem item);
	public void questionCollect(boolean isFav, QuestionItem item);
	public List<QuestionItem> getDeleteQuestion();
	
}
