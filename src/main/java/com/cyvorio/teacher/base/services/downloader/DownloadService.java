/*
 * Service contract for preloading homework, single questions and answer lists ahead of use,
 * cancelling homework preloads, and handing out a DownloadServiceObserver. Homework and question
 * requests take a token and string ids, while answer-list preloads report to a
 * PreloadQuestionListener.
 */
package com.cyvorio.teacher.base.services.downloader;

import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.services.BaseService;

import java.util.List;

public interface DownloadService extends BaseService {
    String SERVICE_NAME = "com.cyvorio.wb_downloader";

    /**
     * 预加载作业。
     */
    void preLoadHomework(String token, String homeworkId);

    /**
     * 预加载可见的作业。
     */
    void preLoadVisibleHomework(String token, String homeworkId);

    /**
     * 取消预加载该作业
     */
    void cancelPreloadHomework(List<HomeworkItem> homeworks);


    /**
     * 预加载该题目
     */
    void preLoadQuestion(String token, String homeworkId, String questionId, boolean checkOnline);

    /**
     * 预加载答案列表
     */
    void preloadAnswerList(String questionId, List<AnswerItem> answerItems, PreloadQuestionListener listener);

    DownloadServiceObserver getObserver();
}
