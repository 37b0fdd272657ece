/*
 * Holds the question list being assembled for a homework and a separate list of questions flagged
 * for deletion, announcing each change through one MakeHomeworkServiceObserver. submitHomework
 * builds a JSON request from the class ids, each question's type, id and section, and the
 * deadline, then posts it on a new thread. The outcome goes to the caller's listener first and
 * then to the observer, and success empties the question list. Per-type question counts, the
 * outcome and the elapsed time are gathered into one map sent as a single MobclickAgent event.
 * Both lists are handed out as the live fields by their getters.
 */
package com.cyvorio.teacher.modules.homework.services;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.network.ApiRequest;
import com.cyvorio.teacher.base.http.services.OnlineServices;
import com.solsabex.framework.error.ErrorManager;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MakeHomeworkServiceImpl implements MakeHomeworkService {
	
	/**
	 * addQuestion skips a question already present by equals; insertion order is the order the
	 * questions are sent in submitHomework.
	 */
	private List<QuestionItem> mQuestionItems = new ArrayList<QuestionItem>();
	
	/**
	 * Questions flagged for deletion; flagging a question here leaves mQuestionItems unchanged.
	 */
	private List<QuestionItem> mDeleteQuestions = new ArrayList<QuestionItem>();
	
	private MakeHomeworkServiceObserver mMakeHomeworkServiceObserver = new MakeHomeworkServiceObserver();

	@Override
	public void releaseAll() {
		// Only the question list is cleared; mDeleteQuestions and the observer's registrations
		// survive.
		mQuestionItems.clear();
	}
	
	@Override
	public void addQuestion(String sourceId, QuestionItem questionItem) {
		// The observer hears about a question only when it was actually added; a duplicate is
		// ignored without any notification.
		if(!mQuestionItems.contains(questionItem)) {
			mQuestionItems.add(questionItem);
			getObserver().notifyOnAddQuestion(questionItem);
		}
	}

	@Override
	public void removeQuestion(QuestionItem questionItem) {
		// Notifies even when the question was not in the list, since the result of remove is
		// ignored.
		mQuestionItems.remove(questionItem);
		getObserver().notifyOnRemoveQuestion(questionItem);
	}

	@Override
	public List<QuestionItem> getQuestionList() {
		return mQuestionItems;
	}
	
	@Override
	public MakeHomeworkServiceObserver getObserver() {
		return mMakeHomeworkServiceObserver;
	}
	
	@Override
	public List<Integer> getSourceTypeList() {
		// Returns the distinct question types in first-appearance order, e.g. types 2,0,2,3 give
		// [2,0,3]. Each int is boxed, so contains compares by value.
		List<Integer> typeList = new ArrayList<Integer>();
		for(int i=0;i<mQuestionItems.size();i++) {
			int type = mQuestionItems.get(i).mQuestionType;
			if(!typeList.contains(type)) {
				typeList.add(type);
			}
		}
		return typeList;
	}
	
	@Override
	public List<QuestionItem> getQuestionByType(int type) {
		List<QuestionItem> questionItems = new ArrayList<QuestionItem>();
		for(int i=0;i<mQuestionItems.size();i++) {
			int questionType = mQuestionItems.get(i).mQuestionType;
			if(questionType == type) {
				questionItems.add(mQuestionItems.get(i));
			}
		}
		
		return questionItems;
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void submitHomework(final String token, final List<ClassInfoItem> classItems, final long deadLine, final SubmitHomeworkListener listener) {
		final Map<String, String> umengCountMap = new HashMap<String, String>();
		final long currentTs = System.currentTimeMillis();
		final JSONObject json = new JSONObject();
		if(listener != null){
			// The listener's start callback runs before the observer's, on the calling thread,
			// before any JSON is built.
			listener.onStartSubmitHomework();
		}
		getObserver().notifyStartSubmitHomework();
		try {
			json.put("source", "androidTeacher");
			json.put("transaction", "submitHomework");
			json.put("token", token);
			json.put("mobileBrand", android.os.Build.BRAND);
			json.put("mobileVersion", android.os.Build.MODEL);
			JSONArray classList = new JSONArray();
			// A null classItems throws here; the catch below turns that into a failed submission.
			for (int i = 0; i < classItems.size(); i++) {
				classList.put(classItems.get(i).classId);
			}
			json.put("classIDList", classList);
			JSONArray groupList = new JSONArray();
			List<Integer> sourceTypeList = getSourceTypeList();
			// Only fills the analytics map with a count per type; nothing from this loop goes into
			// the request.
			for(int i=0;i<sourceTypeList.size();i++) {
				Integer integer = sourceTypeList.get(i);
				List<QuestionItem> questionList = getQuestionByType(integer);
				statisticsQuestionType(umengCountMap, integer, questionList.size());
			}
			for (int i = 0; i < mQuestionItems.size(); i++) {
				QuestionItem item = mQuestionItems.get(i);
				JSONObject group = new JSONObject();
				group.put("questionType", item.mQuestionType);
				group.put("questionID", item.mQuestionId);
				if(TextUtils.isEmpty(item.mSectionId))
					group.put("courseSectionID", "");
				else
					group.put("courseSectionID", item.mSectionId);
				groupList.put(group);
			}
			json.put("questionIDList", groupList);
			json.put("endTime", deadLine);
			// The post and every later callback on this path run on this new thread, while
			// submitHomework returns right after start.
			Thread t = new Thread(){
				@Override
				public void run() {
					super.run();
					String postUrl = OnlineServices.getHomeworkPostUrl();
					ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("data", json.toString()));
					ApiRequest<BaseResult> dataAcquirer = new ApiRequest<BaseResult>();
					BaseResult baseObject = dataAcquirer.post(postUrl, params, new BaseResult());
					// On success the question list is cleared only after the listener and the
					// observer have been told.
					if(baseObject.isAvailable()) {
						if(listener != null){
							listener.onSubmitHomeworkSuccess();
						}
						getObserver().notifySubmitHomeworkSuccess();
						if(mQuestionItems != null){
							mQuestionItems.clear();
						}
						umengCountMap.put("result", "success");
					} else {
						if(listener != null){
							listener.onSubmitFail();
						}
						getObserver().notifySubmitFail();
						// The toast text is looked up from the server's error code. The analytics
						// result then records the status code and, when present, the raw error
						// code, e.g. "fail(statusCode = 500 , rawCode = 12)" or "fail(statusCode =
						// 500)".
						ToastUtils.postShortToast(BaseApp.getAppContext(), ErrorManager.getInstance().getErrorHint(baseObject.getErrorCode()));
						StringBuilder sb = new StringBuilder();
						sb.append("(statusCode = ").append(baseObject.getStatusCode());
						if (!TextUtils.isEmpty(baseObject.getErrorCode())) {
							sb.append(" , rawCode = ").append(baseObject.getErrorCode()).append(")");
						}else{
							sb.append(")");
						}
						umengCountMap.put("result", "fail" + sb.toString());
					}
					reportSubmitEvent(umengCountMap, currentTs);
				}
			};
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
			if(listener != null){
				listener.onSubmitFail();
			}
			getObserver().notifySubmitFail();
			umengCountMap.put("result", "fail(exception)");
			reportSubmitEvent(umengCountMap, currentTs);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void reportSubmitEvent(Map<String, String> umengCountMap, long currentTs) {
		// Turns the start timestamp into elapsed milliseconds and stores it as seconds, e.g. 1500
		// ms becomes "1.5".
		currentTs = System.currentTimeMillis() - currentTs;
		umengCountMap.put("reqTime", "" + currentTs / 1000.0);
		// The formatted wall-clock time of the report and the device brand and model are added
		// before the single event is sent.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日 HH:mm:ss");     
		Date curDate =  new Date(System.currentTimeMillis());//获取当前时间     
		String str = formatter.format(curDate);
		umengCountMap.put("submit_homework_date", str);
		umengCountMap.put("submit_homework_device", android.os.Build.BRAND + " " + android.os.Build.MODEL);
		MobclickAgent.onEvent(BaseApp.getAppContext(), "EVENT_PHONE_SUBMIT_HOMEWORK", umengCountMap);
	}
	
	/**
	 * Maps a type code from 0 to 9 to a count key. Any other code keeps the initial key, so counts
	 * for several such codes overwrite one another.
	 */
	private void statisticsQuestionType(Map<String, String> countMap, int questionType, int questionNum){
		String type = "";
		switch(questionType){
		case 0:
			type = "question_type_choice";
			break;
		case 1:
			type = "question_type_multichoice";
			break;
		case 2:
			type = "question_type_subjective";
			break;
		case 3:
			type = "question_type_fillin";
			break;
		case 4:
			type = "question_type_translate";
			break;
		case 5:
			type = "question_type_cloze";
			break;
		case 6:
			type = "question_type_comprehension";
			break;
		case 7:
			type = "question_type_rational";
			break;
		case 8:
			type = "question_type_composition";
			break;
		case 9:
			type = "question_type_answerfillin";
			break;
		}
		countMap.put(type, String.valueOf(questionNum));
	}

	@Override
	public void addDeleteQuestion(QuestionItem item) {
		if(!mDeleteQuestions.contains(item)){
			mDeleteQuestions.add(item);
		}
		// The observer is notified even when the item was already flagged.
		getObserver().notifyQuestionEditUpdate();
	}

	@Override
	public List<QuestionItem> getDeleteQuestion() {
		return mDeleteQuestions;
	}

	@Override
	public void removeDelete(QuestionItem item) {
		if(mDeleteQuestions.contains(item)){
			mDeleteQuestions.remove(item);
		}
		getObserver().notifyQuestionEditUpdate();
	}

	@Override
	public void removeQuestions(List<QuestionItem> questionItems) {
		mQuestionItems.removeAll(questionItems);
		// Passes null as the removed question because several may have gone, so listeners must
		// accept null here.
		getObserver().notifyOnRemoveQuestion(null);
		getObserver().notifyQuestionEditUpdate();
	}
	
	@Override
	public void questionCollect(boolean isFav, QuestionItem item) {
		getObserver().notifyQuestionCollect(isFav, item);
	}

}
