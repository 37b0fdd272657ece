/*
 * Preloads answer images for homework and single questions into the image cache on background
 * threads, keeping the local question and answer tables in step with the server. A homework
 * preload reads its questions from QuestionTable, fetching and storing them from the server when
 * none are local, and keeps those whose mQuestionType is 2. It runs preloadQuestionImpl on each in
 * turn; that method may refresh the answers online, then gives the rows not yet cached to a
 * QuestionDownloader, which passes each answer to downloadAnswer. Progress flows back up through
 * nested listener wrappers, and each level is also broadcast on the shared
 * DownloadServiceObserver. Cancelling is cooperative: each task owns a CancelObserver whose flag
 * is polled between steps.
 */
package com.cyvorio.teacher.base.services.downloader;

import android.text.TextUtils;

import com.cyvorio.teacher.base.bean.OnlineAnswersCommon;
import com.cyvorio.teacher.base.bean.OnlineQuestionListInfo;
import com.solsabex.framework.database.DataBaseManager;
import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.database.tables.AnswerTable;
import com.cyvorio.teacher.base.database.tables.QuestionTable;
import com.solsabex.framework.network.ApiRequest;
import com.cyvorio.teacher.base.http.services.OnlineServices;
import com.cyvorio.base.image.ImageLoader;
import com.solsabex.framework.network.download.DownloadTask;
import com.cyvorio.wb.framework.utils.BaseApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DownloadServiceImpl implements DownloadService {
    private static final String TAG = "DownloadServiceImpl";
    private static final boolean DEBUG = false;

    /**
     * The one observer that getObserver returns; the wrapper listeners below forward their start,
     * advance and complete events to it as well as to the caller's own listener.
     */
    private DownloadServiceObserver mDownloadServiceObserver = new DownloadServiceObserver();
    /**
     * Queue of homework tasks that scheduleNextHomework takes from index 0.
     */
    private Vector<PreloadHomeworkTask> mHomeworkTasks;
    /**
     * The task most recently taken from mHomeworkTasks and started.
     */
    private PreloadHomeworkTask mCurrentTask;
    /**
     * Latest answer-list task, kept so that preloadAnswerList can cancel it before replacing it.
     */
    private PreloadAnswerListTask mPreloadAnswerListTask;
    private PreloadQuestionTask mPreloadQuestionTask;
    /**
     * True while scheduleNextHomework has a task running; set false once the queue is found null
     * or empty.
     */
    private boolean mIsRunning = false;

    @Override
    public void preLoadVisibleHomework(String token, String homeworkId) {

    }

    @Override
    public void preLoadHomework(String token, String homeworkId) {
    }

    @Override
    public void cancelPreloadHomework(List<HomeworkItem> items) {
    }

    /**
     * Takes the head of mHomeworkTasks and starts it, chaining the next one from its onComplete,
     * so homework tasks run one after another, each on its own thread. The chain stops when the
     * queue is null or empty, or when a task ends without calling onComplete.
     */
    private void scheduleNextHomework() {
        if (mHomeworkTasks == null || mHomeworkTasks.isEmpty()) {
            mIsRunning = false;
            return;
        }
        // remove(0) takes the oldest task first, giving first-in first-out order.
        mCurrentTask = mHomeworkTasks.remove(0);
        mIsRunning = true;
        mCurrentTask.setHomeworkListener(new PreloadHomeworkListener() {
            @Override
            public void onStart(String homeworkId) {
            }

            @Override
            public void onComplete(String homeworkId) {
                // Runs on the finished task's thread, so the next Thread is started from there.
                scheduleNextHomework();
            }

            @Override
            public void onAdvance(String homeworkId, float percent) {
            }
        });
        mCurrentTask.start();
    }

    /**
     * Thread that runs preLoadHomeworkImpl for one homework; the listener must be set before
     * start(), because run() reads it once.
     */
    private class PreloadHomeworkTask extends Thread {
        private PreloadHomeworkListener mHomeworkListener;
        private CancelObserver mCancelObserver = new CancelObserver();
        private String token;
        private String homeworkId;

        public PreloadHomeworkTask(String token, String homeworkId) {
            this.token = token;
            this.homeworkId = homeworkId;
        }

        public void setHomeworkListener(PreloadHomeworkListener listener) {
            mHomeworkListener = listener;
        }

        @Override
        public void run() {
            // Thread.run with no Runnable does nothing, so all the work is in the next call.
            super.run();
            preLoadHomeworkImpl(token, homeworkId, mHomeworkListener, mCancelObserver);
        }

        public String getHomeworkId() {
            return homeworkId;
        }

        /**
         * Only raises the flag; the thread stops at its next isCanceled check, not at once.
         */
        public void cancel() {
            mCancelObserver.markCancel();
        }

        @Override
        public boolean equals(Object anObject) {
            // Two tasks are equal when their homework ids match, so Vector contains or remove can
            // find a task by homework id; if the comparison throws, such as on a null id, identity
            // is used instead.
            if (anObject instanceof PreloadHomeworkTask) {
                try {
                    return ((PreloadHomeworkTask) anObject).getHomeworkId().equals(homeworkId);
                } catch (Exception e) {
                }
            }
            return super.equals(anObject);
        }
    }

    @Override
    public void preLoadQuestion(String token, String homeworkId, String questionId, boolean checkOnline) {
    }

    /**
     * Thread that preloads one question with no listener of its own, so its progress is visible
     * only through the shared observer.
     */
    private class PreloadQuestionTask extends Thread {
        private String mToken;
        private String mHomeworkId;
        private String mQuestionId;
        private boolean mCheckOnline;
        private CancelObserver mCancelObserver = new CancelObserver();

        public PreloadQuestionTask(String token, String homeworkId, String questionId, boolean checkOnline) {
            mToken = token;
            mHomeworkId = homeworkId;
            mQuestionId = questionId;
            mCheckOnline = checkOnline;
        }

        @Override
        public void run() {
            super.run();
            preloadQuestionImpl(mToken, mHomeworkId, mQuestionId, mCheckOnline, null, mCancelObserver);
        }

        public void cancel() {
            mCancelObserver.markCancel();
        }
    }

    @Override
    public void preloadAnswerList(String questionId, List<AnswerItem> answerList, PreloadQuestionListener listener) {
        // Cancelling the previous task first leaves only the newest answer-list task uncancelled;
        // the given answers are downloaded as passed, with no database query.
        if (mPreloadAnswerListTask != null)
            mPreloadAnswerListTask.cancel();
        mPreloadAnswerListTask = new PreloadAnswerListTask(questionId, answerList, listener);
        mPreloadAnswerListTask.start();
    }

    private class PreloadAnswerListTask extends Thread {
        private String mQuestionId;
        private CancelObserver mCancelObserver = new CancelObserver();
        private List<AnswerItem> mAnswerList;
        private PreloadQuestionListener mQuestionListener;

        public PreloadAnswerListTask(String questionId, List<AnswerItem> answerList, PreloadQuestionListener listener) {
            mQuestionId = questionId;
            mAnswerList = answerList;
            mQuestionListener = listener;
        }

        @Override
        public void run() {
            super.run();
            // The downloader shares this task's CancelObserver, so cancel() stops it between
            // answers.
            QuestionDownloader downloader = new QuestionDownloader(mCancelObserver);
            // Each event reaches the caller's listener first and then the shared observer;
            // answer-level events are not forwarded to the caller because the answer listener
            // passed is null.
            downloader.downloadQuestion(mQuestionId, mAnswerList, new PreloadQuestionListener() {
                @Override
                public void onStart(String questionId) {
                    if (mQuestionListener != null)
                        mQuestionListener.onStart(questionId);
                    getObserver().notifyPreloadQuestionStart(questionId);
                }

                @Override
                public void onAdvance(String questionId, float percent) {
                    if (mQuestionListener != null)
                        mQuestionListener.onAdvance(questionId, percent);
                    getObserver().notifyPreloadQuestionAdvance(questionId, percent);
                }

                @Override
                public void onComplete(String questionId, int reason) {
                    if (mQuestionListener != null)
                        mQuestionListener.onComplete(questionId, reason);
                    getObserver().notifyPreloadQuestionComplete(questionId, reason);
                }
            }, null);
        }

        public void cancel() {
            mCancelObserver.markCancel();
        }
    }

    @Override
    public DownloadServiceObserver getObserver() {
        return mDownloadServiceObserver;
    }

    @Override
    public void releaseAll() {

    }

    /**
     * Runs on the calling thread and blocks through the network request and every question in
     * turn. Each question of type 2 is preloaded with checkOnline true through one shared
     * listener, which folds their progress into homework-level events.
     */
    private void preLoadHomeworkImpl(String token, String homeworkId, PreloadHomeworkListener homeworkListener, CancelObserver cancelObserver) {
        QuestionTable questionTable = DataBaseManager.getInstance().getTable(QuestionTable.class);
        List<QuestionItem> questionItems = questionTable.getQuestionByHomeworkId(homeworkId);

        // 加载本地没有 - 从服务器加载
        if (questionItems == null || questionItems.isEmpty()) {
            // get all question id.
            String url = OnlineServices.getHomeworkDetailUrl(token, homeworkId);
            // The server result is stored in QuestionTable so later runs find it locally; a result
            // that is not available leaves questionItems empty.
            ApiRequest<OnlineQuestionListInfo> questionListInfoAcquirer = new ApiRequest<OnlineQuestionListInfo>();
            OnlineQuestionListInfo questionListInfo = questionListInfoAcquirer.get(url, new OnlineQuestionListInfo(homeworkId, ""), -1L);
            if (questionListInfo.isAvailable()) {
                questionTable.insertQuestions(homeworkId, questionListInfo.mQuestions);
                questionItems = questionListInfo.mQuestions;
            }
        }

        // 本地和网上都没有题目
        if (questionItems == null || questionItems.isEmpty()) {
            // With no questions at all it completes at once, telling only the caller's listener
            // and not the observer.
            if (homeworkListener != null)
                homeworkListener.onComplete(homeworkId);
            return;
        }

        // gather the questions to download (type 2 only).
        final List<QuestionItem> downloadQuestions = new ArrayList<QuestionItem>();
        for (int i = 0; i < questionItems.size(); i++) {
            QuestionItem question = questionItems.get(i);
            // Only questions whose mQuestionType is 2 are preloaded; all others are ignored.
            if (question.mQuestionType == 2) {
                downloadQuestions.add(question);
            }
        }

        // no question to download.
        if (downloadQuestions == null || downloadQuestions.isEmpty()) {
            // As above, completion goes only to the caller's listener when no question qualifies.
            if (homeworkListener != null)
                homeworkListener.onComplete(homeworkId);
            return;
        }

        // Folds per-question events into homework events; its counters are shared by every
        // question of this run, which the loop below processes one after another.
        PreloadQuestionListener questionListener = new PreloadQuestionListener() {
            private float mPercent = 0f;
            private boolean isStarted = false;
            private int mCompleteCnt = 0;

            @Override
            public void onStart(String questionId) {
                // Only the first question start announces the homework start.
                if (!isStarted) {
                    getObserver().notifyPreloadHomeworkStart(homeworkId);
                    if (homeworkListener != null) {
                        homeworkListener.onStart(homeworkId);
                    }
                    isStarted = true;
                }
            }

            @Override
            public void onComplete(String questionId, int reason) {
                // Cancelled completions count too, so homework completion fires once every
                // question has reported onComplete for any reason.
                mCompleteCnt++;
                if (mCompleteCnt == downloadQuestions.size()) {
                    getObserver().notifyPreloadHomeworkComplete(homeworkId);
                    if (homeworkListener != null) {
                        homeworkListener.onComplete(homeworkId);
                    }
                }
            }

            @Override
            public void onAdvance(String questionId, float percent) {
                // Progress is no longer reported once the run is cancelled.
                if (cancelObserver != null && cancelObserver.isCanceled())
                    return;
                // Overall fraction is finished questions plus the current question's fraction,
                // over the question count: with 4 questions, 1 done and the current one at 0.5, (1
                // + 0.5) / 4 = 0.375.
                mPercent = (mCompleteCnt + percent) / downloadQuestions.size();
                getObserver().notifyPreloadHomeworkAdvance(homeworkId, mPercent);
                if (homeworkListener != null) {
                    homeworkListener.onAdvance(homeworkId, mPercent);
                }
            }
        };
        boolean isRunning = false;
        for (int i = 0; i < downloadQuestions.size(); i++) {
            QuestionItem question = downloadQuestions.get(i);
            // Checked before each question; returning here skips homeworkListener.onComplete, so a
            // cancelled run sends no homework completion.
            if (cancelObserver != null && cancelObserver.isCanceled())
                return;

            isRunning = true;
            // checkOnline is true here, so each question's answers are checked against the server
            // before download.
            preloadQuestionImpl(token, homeworkId, question.mQuestionId, true, questionListener, cancelObserver);
        }

        // not download any question.
        if (!isRunning && homeworkListener != null) {
            homeworkListener.onComplete(homeworkId);
        }
    }

    /**
     * Syncs one question's answers and downloads the uncached ones, blocking the calling thread.
     * Local rows are read first because the server list is written back only when its size differs
     * from theirs; cancelling is checked after the sync, then the rows still marked iscached "N"
     * go to a new QuestionDownloader.
     */
    private void preloadQuestionImpl(String token, String homeworkId, final String questionId, boolean checkOnline, final PreloadQuestionListener questionListener, CancelObserver cancelObserver) {
        AnswerTable answerTable = DataBaseManager.getInstance().getTable(AnswerTable.class);
        // query the local db
        List<AnswerItem> answerList = answerTable.queryByCase("homeworkid = ? And questionid = ?", new String[]{
                homeworkId,
                questionId
        }, null);
        if (checkOnline) {
            // check online
            String url = OnlineServices.getQuestionAnswerUrl(token, homeworkId, questionId);
            ApiRequest<OnlineAnswersCommon> answerListAcquirer = new ApiRequest<OnlineAnswersCommon>();
            OnlineAnswersCommon answerListInfo = answerListAcquirer.get(url, new OnlineAnswersCommon(homeworkId, questionId), -1L);
            // Only an available response can change the local table; otherwise the existing rows
            // are used as they are.
            if (answerListInfo.isAvailable()) {
                // the server has a different number of answers.
                if (answerListInfo.mAnswerList != null && answerListInfo.mAnswerList.size() != answerList.size()) {
                    // update the answers to local db.
                    for (int j = 0; j < answerListInfo.mAnswerList.size(); j++) {
                        // Each server answer goes to queryOrInsert keyed by its answerId; equal
                        // counts skip this refresh even if the contents differ.
                        AnswerItem answerItem = answerListInfo.mAnswerList.get(j);
                        answerTable.queryOrInsert(answerItem.answerId, answerItem);
                    }
                }
            }
        }
        // cancel
        if (cancelObserver != null && cancelObserver.isCanceled()) {
            // A cancel is reported only to the given listener, not the observer, and no download
            // starts.
            if (questionListener != null) {
                questionListener.onComplete(questionId, PreloadQuestionListener.COMPLETE_REASON_CANCEL);
            }
            return;
        }
        // gather the un-downloaded answers.
        List<AnswerItem> unDownloadAnswer = answerTable.queryByCase("homeworkid = ? And questionid = ? And iscached= ?", new String[]{
                homeworkId,
                questionId,
                "N"
        }, null);

        // Reuses the caller's CancelObserver, so cancelling a homework also stops this answer
        // loop.
        QuestionDownloader downloader = new QuestionDownloader(cancelObserver);
        // Each event goes first to the caller's listener, such as the homework aggregator, and
        // then to the shared observer.
        downloader.downloadQuestion(questionId, unDownloadAnswer, new PreloadQuestionListener() {

            @Override
            public void onStart(String questionId) {
                if (questionListener != null) {
                    questionListener.onStart(questionId);
                }
                getObserver().notifyPreloadQuestionStart(questionId);
            }

            @Override
            public void onAdvance(String questionId, float percent) {
                if (questionListener != null) {
                    questionListener.onAdvance(questionId, percent);
                }
                getObserver().notifyPreloadQuestionAdvance(questionId, percent);
            }

            @Override
            public void onComplete(String questionId, int reason) {
                if (questionListener != null) {
                    questionListener.onComplete(questionId, reason);
                }
                getObserver().notifyPreloadQuestionComplete(questionId, reason);
            }
        }, null);

    }

    /**
     * Downloads a list of answers for one question and turns each answer's completion into
     * question progress. It keeps per-call state, so each caller here creates a new one for every
     * download.
     */
    private class QuestionDownloader {

        private PreloadQuestionListener mQuestionListener;
        private PreloadAnswerListener mAnswerListener;
        private String mQuestionId;
        private CancelObserver mCancelObserver;
        private int mDownloadedCnt = 0;
        private int mTotalCnt = 0;
        /**
         * downloadQuestion appends to this list and never clears it.
         */
        private Vector<AnswerItem> mAnswerList = new Vector<AnswerItem>();

        public QuestionDownloader(CancelObserver cancelObserver) {
            mCancelObserver = cancelObserver;
        }

        /**
         * Reports onStart, gives each answer to scheduleNext in list order with a cancel check
         * before each, then reports COMPLETE_REASON_SUCCESS. That success report comes after the
         * loop whatever each answer's outcome; an empty list gives onStart and then success
         * straight away.
         */
        public void downloadQuestion(String questionId, List<AnswerItem> answerList, PreloadQuestionListener questionListener, PreloadAnswerListener answerListener) {
            mDownloadedCnt = 0;
            // mTotalCnt counts every answer, including those scheduleNext skips, which never raise
            // mDownloadedCnt.
            mTotalCnt = answerList.size();
            mQuestionId = questionId;
            mQuestionListener = questionListener;
            mAnswerListener = answerListener;

            mAnswerList.addAll(answerList);

            if (mQuestionListener != null)
                mQuestionListener.onStart(mQuestionId);
            for (int i = 0; i < mAnswerList.size(); i++) {
                if (mCancelObserver != null && mCancelObserver.isCanceled()) {
                    if (mQuestionListener != null)
                        mQuestionListener.onComplete(mQuestionId, PreloadQuestionListener.COMPLETE_REASON_CANCEL);
                    return;
                }
                scheduleNext(mAnswerList.get(i));
            }

            if (mQuestionListener != null)
                mQuestionListener.onComplete(mQuestionId, PreloadQuestionListener.COMPLETE_REASON_SUCCESS);
        }

        private void scheduleNext(AnswerItem answer) {
            // An answer with neither answers nor correctAnswers is skipped with no callback. One
            // with only correctAnswers still reaches downloadAnswer, which reports it as failed
            // because it has no image urls.
            if (TextUtils.isEmpty(answer.answers) && TextUtils.isEmpty(answer.correctAnswers)) {
                return;
            }
            downloadAnswer(answer, new PreloadAnswerListener() {
                @Override
                public void onStart(AnswerItem answer) {
                    if (mAnswerListener != null)
                        mAnswerListener.onStart(answer);
                    getObserver().notifyPreloadAnswerStart(answer);
                }

                @Override
                public void onAdvance(AnswerItem answer, float percent) {
                    getObserver().notifyPreloadAnswerAdvance(answer, percent);
                    if (mAnswerListener != null)
                        mAnswerListener.onAdvance(answer, percent);
                }

                @Override
                public void onComplete(AnswerItem answer, boolean success) {
                    // Only a success marks the row cached in AnswerTable, which keeps it out of
                    // later iscached "N" queries; the in-memory flag follows either outcome.
                    if (success) {
                        AnswerTable answerTable = DataBaseManager.getInstance().getTable(AnswerTable.class);
                        answerTable.updateCacheState(answer.answerId, true);
                    }
                    answer.mIsCached = success;
                    getObserver().notifyPreloadAnswerComplete(answer, success);
                    if (mAnswerListener != null)
                        mAnswerListener.onComplete(answer, success);

                    // Question progress is the share of answers finished so far: the 2nd
                    // completion out of 4 answers gives 2 / 4 = 0.5.
                    mDownloadedCnt++;
                    if (mQuestionListener != null)
                        mQuestionListener.onAdvance(mQuestionId, (mDownloadedCnt * 1.f / mTotalCnt));
                }
            });
        }
    }

    /**
     * Downloads every image of one answer into ImageLoader's cache files. The answers field holds
     * urls split on "|"; an empty value completes at once with failure.
     */
    private void downloadAnswer(AnswerItem answerItem, final PreloadAnswerListener answerListener) {
        if (TextUtils.isEmpty(answerItem.answers)) {
            answerListener.onComplete(answerItem, false);
            return;
        }
        // build the multi file downloader.
        List<DownloadTask.DownloadItem> fileList = new ArrayList<DownloadTask.DownloadItem>();
        String[] imgUrls = answerItem.answers.split("\\|");
        for (int i = 0; i < imgUrls.length; i++) {
            File destFile = ImageLoader.getInstance().getCachedFile(imgUrls[i]);
            // Each file gets the same integer weight of 100 / count, so 3 urls give 33 each.
            DownloadTask.DownloadItem multiFile = new DownloadTask.DownloadItem(imgUrls[i], destFile.getAbsolutePath(), 100 / imgUrls.length);
            fileList.add(multiFile);
        }
        CacheMultiFileDownloader downloader = new CacheMultiFileDownloader();
        downloader.downloadMultiFiles(answerItem, answerListener, fileList.toArray(new DownloadTask.DownloadItem[fileList.size()]));
    }

    /**
     * Cancel flag shared between a task and its downloaders; volatile so that a flag set on
     * another thread is seen by the worker thread.
     */
    public static class CancelObserver {
        private volatile boolean isCaneled = false;

        public boolean isCanceled() {
            return isCaneled;
        }

        public void markCancel() {
            // One-way: there is no reset, so a cancelled observer stays cancelled.
            isCaneled = true;
        }
    }
}
