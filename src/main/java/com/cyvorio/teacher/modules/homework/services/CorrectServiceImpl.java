/*
 * Loads a homework question's student answers and uploads the teacher's corrections. The fetch
 * methods send the cached rows from AnswerTable first, then fetch from the server, write each
 * server answer back to the table and send the new list. Upload builds one JSON body for all
 * answers and posts it with the correction image bytes in a single multipart request, then applies
 * the server's per-answer results. Every fetch and upload reports both to the per-call listener
 * and to one shared CorrectServiceObserver. The work runs on new threads or on ThreadPool, so
 * callbacks arrive off the caller's thread.
 */
package com.cyvorio.teacher.modules.homework.services;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cyvorio.teacher.base.bean.OnlineAnswersCommon;
import com.cyvorio.teacher.base.bean.OnlineUploadInfo;
import com.solsabex.framework.database.DataBaseManager;
import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.cyvorio.teacher.base.database.tables.AnswerTable;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.network.ApiRequest;
import com.cyvorio.teacher.base.http.services.OnlineServices;
import com.cyvorio.teacher.base.util.DatabaseManager;
import com.cyvorio.teacher.base.util.FileUtils;
import com.cyvorio.teacher.base.utils.ThreadPool;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.teacher.modules.utils.Utils;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.HttpExecutor;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CorrectServiceImpl implements CorrectService {
	/**
	 * Panel info is held in memory only and keyed by correct id, so getAnswerLayerStack returns
	 * null for an id that was never saved.
	 */
	private HashMap<String, CorrectPanelInfo> mTmpCorrectArray = new HashMap<String, CorrectPanelInfo>();
	/**
	 * One observer is shared by every call; each fetch and upload notifies it as well as the
	 * listener passed to that call.
	 */
	private CorrectServiceObserver mCorrectServiceObserver = new CorrectServiceObserver();

	/**
	 * Holds one answer's upload: the answer, the image files drawn for it, and a score that is
	 * sent only when the answer has no sub-answers.
	 */
	public static class CommitAnswerInfo {
		public AnswerItem mAnswerItem;
		public List<File> mBitmapFiles;
		public String mScore;
	}

	@Override
	public CorrectPanelInfo getAnswerLayerStack(String correctId) {
		return mTmpCorrectArray.get(correctId);
	}

	@Override
	public void saveAnswerLayerStack(String correctId, CorrectPanelInfo paths) {
		// put replaces any panel info saved earlier under the same id.
		mTmpCorrectArray.put(correctId, paths);
	}

	@Override
	public void uploadCorrect(final AnswerItem answerItem, final String score,
			final List<File> bitmaps,
			final OnUploadCorrectListener listener) {
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// A single answer is wrapped in a one-element list because doCommitImpl packs any
				// number of answers into one request.
				List<CommitAnswerInfo> commitItems = new ArrayList<CorrectServiceImpl.CommitAnswerInfo>();
				CommitAnswerInfo answerInfo = new CommitAnswerInfo();
				answerInfo.mAnswerItem = answerItem;
				answerInfo.mScore = score;
				answerInfo.mBitmapFiles = bitmaps;
				commitItems.add(answerInfo);

				doCommitImpl(commitItems, listener);
			}
		});
	}

	@Override
	public void getCorrects(final String homeWorkId, final String questionId,
			final OnCorrectListChangeListener listener) {
		getWebCorrects(homeWorkId, questionId, listener);
	}

	@Override
	public CorrectServiceObserver getCorrectServiceObserver() {
		return mCorrectServiceObserver;
	}

	private void getWebCorrects(final String homeWorkId, final String questionId,
			final OnCorrectListChangeListener listener) {
		// Returns at once; results come only through the listener and observer callbacks on this
		// new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any exception, whether from the database, the login lookup or the network, leads
				// to onFailed and the observer's failure notice.
				try {
					if (null != listener) {
						listener.onStartGetCorrects(homeWorkId, questionId);
					}

					AnswerTable table = (AnswerTable) DataBaseManager
							.getInstance().getTable(
									AnswerTable.class);
					String sqlWhere = "questionid" + " = ?" + " And " + "homeworkid" + " = ?";
					List<AnswerItem> answerList = table.queryByCase(sqlWhere,
							new String[]{questionId, homeWorkId}, null);
					// The cached rows are delivered before the network call, so onGetCorrectList
					// can fire twice for one request: first with local data, then with server
					// data.
					if (null != listener) {
						listener.onGetCorrectList(homeWorkId, questionId, answerList);
					}
					getCorrectServiceObserver().notifyStartGetHomeworkList(homeWorkId, questionId);

					// The login token comes from an app-level service looked up by name and is put
					// into the request URL.
					LoginService loginService = (LoginService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_login_service");
					String loginToken = loginService.getLoginUser().token;

					ApiRequest<OnlineAnswersCommon> answerAcquirer = new ApiRequest<OnlineAnswersCommon>();
					String url = OnlineServices.getQuestionAnswerUrl(loginToken, homeWorkId, questionId);

					OnlineAnswersCommon onlineAnser = answerAcquirer.get(url, new OnlineAnswersCommon(homeWorkId, questionId), -1);
					// If the server result is not available, no further callback follows, and the
					// listener keeps only the cached list.
					if(onlineAnser.isAvailable()){
						// Uncorrected answers score -1 and corrected ones 1, so uncorrected
						// answers sort first. For corrected against uncorrected, compare gives 1 -
						// (-1) = 2, which places the corrected one later. Collections.sort is
						// stable, so the server order holds within each group.
						Collections.sort(onlineAnser.mAnswerList, new Comparator<AnswerItem>() {
							@Override
							public int compare(AnswerItem answerItem, AnswerItem answerSrcItem) {
								//按批改状态排序
								return getScore(answerItem) - getScore(answerSrcItem);
							}

							private int getScore(AnswerItem answerItem) {
								if (answerItem.isCorrected()) {
									return 1;
								}
								return -1;
							}
						});
						List<AnswerItem> list = new ArrayList<>();
						if (null != onlineAnser.mAnswerList) {
							for (int j = 0; j < onlineAnser.mAnswerList.size(); j++) {
								AnswerItem item = onlineAnser.mAnswerList.get(j);
								//有则更新，没有就插入
								list.add((AnswerItem) table.insertOrUpdate(item.answerId, item.studentId, item));
							}
						}
						if (null != listener) {
							listener.onGetCorrectList(homeWorkId, questionId, list);
						}
						getCorrectServiceObserver().notifyCorrectListChange(homeWorkId, questionId, list);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (null != listener) {
						listener.onFailed(homeWorkId, questionId);
					}
					getCorrectServiceObserver().notifyGetGetHomeworkListFailed(homeWorkId, questionId);
				}
			}
		}).start();
	}

	/**
	 * Runs on the calling thread, which for uploadCorrect is a pool thread. The early return for
	 * empty input still runs the finally block, so an analytics event is sent with only reqTime.
	 */
	private void doCommitImpl(List<CommitAnswerInfo> commitItems,
			OnUploadCorrectListener listener) {

		String failReason = "";
		Map<String,String> upLoadMap = new HashMap<String,String>();
		// The start time is converted to elapsed seconds in the finally block.
		long reqTime = System.currentTimeMillis();
		try {
			if (null == commitItems || commitItems.isEmpty()) {
				return;
			}

			if (null != listener) {
				listener.onStartUpload(commitItems);
			}
			getCorrectServiceObserver().notifyStartUpload(commitItems);

			JSONObject jsonObj = new JSONObject();
			jsonObj.put("source", "androidTeacher");
			jsonObj.put("transaction", "correct");
			// The token is sent in the body; only the logged copy below has it removed.
			jsonObj.put("token",Utils.getToken());

			JSONArray jsonAnswers = new JSONArray();
			// The keys are the same file names listed in each answer's correctPics, which lets the
			// server pair each image part with its answer.
			HashMap<String, HttpExecutor.ByteFile> byteFileMap = new HashMap<String, HttpExecutor.ByteFile>();
			for (int i = 0; i < commitItems.size(); i++) {
				CommitAnswerInfo commitAnswer = commitItems.get(i);
				if (null != commitAnswer.mAnswerItem) {
					if (null != commitAnswer.mAnswerItem.items) { // 有子答案时逐个提交，批改图片只挂在第一个子答案上
						for (int j = 0; j < commitAnswer.mAnswerItem.items.size(); j++) {
							JSONObject jsonsubAnswer = new JSONObject();
							jsonsubAnswer.put("answerID",
									commitAnswer.mAnswerItem.items.get(j).answerId);
							// Each sub-answer sends its own correctScore, so the mScore given to
							// uploadCorrect is not used on this branch.
							jsonsubAnswer.put("correctScore",
									commitAnswer.mAnswerItem.items.get(j).correctScore);

							if (j == 0 && commitAnswer.mBitmapFiles != null) {
								DatabaseManager.setDebugTag("file size: "
										+ commitAnswer.mBitmapFiles.size());
								JSONArray correctJsonArray = new JSONArray();
								for (int k = 0; k < commitAnswer.mBitmapFiles
										.size(); k++) {
									File file = commitAnswer.mBitmapFiles.get(k);
									if (file.exists()) {
										// Names use the first sub-answer's id and the 1-based file
										// position. For id A7 with three files where the second is
										// missing, the names are A7_1 and A7_3; no A7_2 is sent.
										String fileName = commitAnswer.mAnswerItem.items
												.get(j).answerId
												+ "_" + (k + 1);
										correctJsonArray.put(fileName);
										byte[] bitmapStr = FileUtils.getBytes(file);
										byteFileMap.put(fileName, new HttpExecutor.ByteFile(
												fileName, "application/octet-stream",
												bitmapStr));
									} else {
										DatabaseManager.setDebugTag("not exist");
									}
								}
								jsonsubAnswer.put("correctPics", correctJsonArray);
							}
							
							jsonAnswers.put(jsonsubAnswer);
						}
					} else {
						// Without sub-answers, the score passed to uploadCorrect is sent for the
						// top-level answer id.
						JSONObject jsonAnswer = new JSONObject();
						jsonAnswer.put("answerID",
								commitAnswer.mAnswerItem.answerId);
						jsonAnswer.put("correctScore", commitAnswer.mScore);
						if (commitAnswer.mBitmapFiles != null) {
							JSONArray correctJsonArray = new JSONArray();
							for (int j = 0; j < commitAnswer.mBitmapFiles
									.size(); j++) {
								File file = commitAnswer.mBitmapFiles.get(j);
								if (file.exists()) {
									// Numbering follows the list position, so a missing file
									// leaves a gap in the suffixes, as in the sub-answer branch.
									String fileName = commitAnswer.mAnswerItem.answerId
											+ "_" + (j + 1);
									correctJsonArray.put(fileName);
									byte[] bitmapStr = FileUtils.getBytes(file);
									byteFileMap.put(fileName, new HttpExecutor.ByteFile(
											fileName, "application/octet-stream",
											bitmapStr));
								}
							}
							jsonAnswer.put("correctPics", correctJsonArray);
						}

						jsonAnswers.put(jsonAnswer);
					}
				}
			}

			jsonObj.put("correctList", jsonAnswers);

			String uploadStr = jsonObj.toString();
			// 日志中不输出token
			JSONObject logObj = new JSONObject(uploadStr);
			logObj.remove("token");
			Logger.debug("uploadStr",logObj.toString());
			DatabaseManager.setDebugTag("uploadJson: "+logObj.toString());
			String commitUrl = OnlineServices.getHomeworkPostUrl();
			ApiRequest<OnlineUploadInfo> acquirer = new ApiRequest<OnlineUploadInfo>();

			ArrayList<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
			// The JSON goes as the form field "data", and the images go as file parts from
			// byteFileMap in the same post.
			formParams.add(new BasicNameValuePair("data", jsonObj.toString()));

			OnlineUploadInfo result = acquirer.post(
					commitUrl, byteFileMap, formParams, new OnlineUploadInfo());
			if (result.isAvailable()) {
				if (null != result.mResultItems) {
					// Each server result is matched to the commit items by answer id; see
					// updateCommitAnswers.
					for (int i = 0; i < result.mResultItems.size(); i++) {
						updateCommitAnswers(commitItems,
								result.mResultItems.get(i));
					}
				}

				// Local image files are deleted only after a successful post; after a failure or
				// exception they stay on disk.
				for (int i = 0; i < commitItems.size(); i++) {
					CommitAnswerInfo commitAnswer = commitItems.get(i);
					if (null != commitAnswer.mAnswerItem){
						if(null != commitAnswer.mBitmapFiles){
							for(int j = 0; j < commitAnswer.mBitmapFiles.size();j++){
								FileUtils.deleteFile(commitAnswer.mBitmapFiles.get(j).getAbsolutePath());
							}
						}
					}
				}

				upLoadMap.put("result","success");
				if (null != listener) {
					listener.onCompleteUpload(commitItems);
				}
				getCorrectServiceObserver().notifyCompleteUpload(commitItems);

			} else {
				// A status of 500 with error code E1 gives "(statusCode = 500 , rawCode = E1)";
				// without an error code it gives "(statusCode = 500)".
				StringBuilder failDetail = new StringBuilder();
				failDetail.append("(statusCode = ").append(result.getStatusCode());
				if(!TextUtils.isEmpty(result.getErrorCode())){
					failDetail.append(" , rawCode = ").append(result.getErrorCode()).append(")");
				} else {
					failDetail.append(")");
				}
				upLoadMap.put("result","fail"+failDetail.toString());
				if (null != listener) {
					listener.onFailUpload(commitItems);
				}
				getCorrectServiceObserver().notifyFailUpload(commitItems);
			}
		} catch (Exception e) {
			// failReason is set only here, so a server-side failure is logged below with an empty
			// reason.
			failReason = "exception";
			upLoadMap.put("result","fail(exception)");
			if (null != listener) {
				listener.onFailUpload(commitItems);
			}
			getCorrectServiceObserver().notifyFailUpload(commitItems);
		}finally {
			DatabaseManager.setDebugTag("upload fail reason: "+failReason);
			reqTime = System.currentTimeMillis() - reqTime;
			// Milliseconds are divided by 1000.0, so 2350 ms is recorded as "2.35".
			upLoadMap.put("reqTime",""+reqTime/1000.0);
			MobclickAgent.onEvent(BaseApp.getAppContext(),"EVENT_PHONE_UPLOAD_CORRECT",upLoadMap);
		}
	}

	/**
	 * Only top-level answer ids are compared, so a result whose id belongs to a sub-answer changes
	 * nothing here. A matching item takes the server's score and correct answers; items with a
	 * null id are skipped, and a null result id matches none.
	 */
	private void updateCommitAnswers(List<CommitAnswerInfo> commitItems,
			OnlineUploadInfo.AnswerResult answerResult) {
		for (int i = 0; i < commitItems.size(); i++) {
			if (null != commitItems.get(i).mAnswerItem) {
				if (null != commitItems.get(i).mAnswerItem.answerId) {
					if (commitItems.get(i).mAnswerItem.answerId
							.equals(answerResult.mAnswerId)) {
						commitItems.get(i).mAnswerItem.correctScore = answerResult.mScore;
						commitItems.get(i).mAnswerItem.correctAnswers = answerResult.mCorrectAnswers;
					}
				}
			}
		}
	}

	public static byte[] bitmapToPngBytes(Bitmap bitmap) {
		// 将Bitmap转换成PNG字节
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect on the output bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		return bytes;
	}

	@Override
	public void getCompositionCorrects(String homeWorkId, String questionId, OnCorrectListChangeListener listener) {
		LoginService loginService = (LoginService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_login_service");
		String loginToken = loginService.getLoginUser().token;
		String url = OnlineServices.getCompositionUrl(loginToken, homeWorkId, questionId);
		// Composition and fill-in fetches share one flow and differ only in the URL built here on
		// the calling thread.
		getCorrects4CompOrFill(url, homeWorkId, questionId, listener);
	}

	@Override
	public void getFillinCorrects(String homeWorkId, String questionId, OnCorrectListChangeListener listener) {
		LoginService loginService = (LoginService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_login_service");
		String loginToken = loginService.getLoginUser().token;
		String url = OnlineServices.getFillinWithPicUrl(loginToken, homeWorkId, questionId);
		getCorrects4CompOrFill(url, homeWorkId, questionId, listener);
	}

	/**
	 * Follows the same cache-then-server sequence as getWebCorrects, but takes a ready URL and
	 * orders the answers by score.
	 */
	private void getCorrects4CompOrFill(final String url, final String homeWorkId, final String questionId,
										final OnCorrectListChangeListener listener) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (null != listener) {
						listener.onStartGetCorrects(homeWorkId, questionId);
					}

					AnswerTable table = (AnswerTable) DataBaseManager
							.getInstance().getTable(
									AnswerTable.class);
					String sqlWhere = "questionid" + " = ?" + " And " + "homeworkid" + " = ?";
					List<AnswerItem> answerList = table.queryByCase(sqlWhere,
							new String[]{questionId, homeWorkId}, null);
					if (null != listener) {
						listener.onGetCorrectList(homeWorkId, questionId, answerList);
					}
					getCorrectServiceObserver().notifyStartGetHomeworkList(homeWorkId, questionId);

					ApiRequest<OnlineAnswersCommon> answerAcquirer = new ApiRequest<OnlineAnswersCommon>();

					OnlineAnswersCommon onlineAnser = answerAcquirer.get(url, new OnlineAnswersCommon(homeWorkId, questionId), -1);
					if(onlineAnser.isAvailable()){
						Collections.sort(onlineAnser.mAnswerList, new Comparator<AnswerItem>() {
							@Override
							public int compare(AnswerItem answerItem, AnswerItem answerSrcItem) {
								//按得分从高到低排序
								return Integer.parseInt(answerSrcItem.correctScore) - Integer.parseInt(answerItem.correctScore);
							}
						});
						List<AnswerItem> list = new ArrayList<>();
						if (null != onlineAnser.mAnswerList) {
							for (int j = 0; j < onlineAnser.mAnswerList.size(); j++) {
								AnswerItem item = onlineAnser.mAnswerList.get(j);
								list.add((AnswerItem) table.insertOrUpdate(item.answerId, item.studentId, item));
							}
						}
						if (null != listener) {
							listener.onGetCorrectList(homeWorkId, questionId, list);
						}
						getCorrectServiceObserver().notifyCorrectListChange(homeWorkId, questionId, list);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (null != listener) {
						listener.onFailed(homeWorkId, questionId);
					}
					getCorrectServiceObserver().notifyGetGetHomeworkListFailed(homeWorkId, questionId);
				}
			}
		}).start();
	}

	@Override
	public void praiseAnswer(final AnswerItem answerItem, final OnAnswerPraisedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LoginService loginService = (LoginService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_login_service");
				String loginToken = loginService.getLoginUser().token;
				String url = OnlineServices.getPraiseUrl(loginToken, answerItem.answerId);
				ApiRequest<BaseResult> answerAcquirer = new ApiRequest<BaseResult>();
				BaseResult result = answerAcquirer.get(url, new BaseResult(), -1);
				if(result.isAvailable()){
					// The flag is set only on success, but the row is saved and the listener is
					// called either way; the listener receives the result so it can check the
					// outcome.
					answerItem.isPraise = "1";
				}
				updateAnswerItem(answerItem);
				// The listener is called on this background thread.
				listener.onAnswerPraised(answerItem, result);
			}
		}).start();
	}

	@Override
	public void recommendAnswer(final AnswerItem answerItem, final OnAnswerRecommendListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LoginService loginService = (LoginService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_login_service");
				String loginToken = loginService.getLoginUser().token;
				String url = OnlineServices.getRecommendUrl(loginToken, answerItem.answerId);
				ApiRequest<BaseResult> answerAcquirer = new ApiRequest<BaseResult>();
				BaseResult result = answerAcquirer.get(url, new BaseResult(), -1);
				if(result.isAvailable()){
					// Same pattern as praiseAnswer: the flag is set only on success, and the row
					// is saved and the listener called in both cases.
					answerItem.isSuggest = "1";
				}
				updateAnswerItem(answerItem);
				listener.onAnswerRecommend(answerItem, result);
			}
		}).start();
	}

	private void updateAnswerItem(AnswerItem answerItem) {
		AnswerTable table = (AnswerTable) DataBaseManager
				.getInstance().getTable(
						AnswerTable.class);
		// The row is matched by answer, question and homework id together, so an item missing any
		// of the three matches no row.
		table.update(answerItem, "answerid=?"+" And " + "questionid=?" + " And "
						+"homeworkid=?", new String[]{answerItem.answerId, answerItem.mQuestionId, answerItem.mHomeworkId});
	}
}
