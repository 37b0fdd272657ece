/*
 * Fetches class task info from the switch-info endpoint and keeps the last good result, publishing
 * every outcome through a TaskObservable. The request runs on the thread pool, and its result is
 * applied through HandlerUtils, where the requesting flag is also cleared.
 */
package com.cyvorio.teacher.modules.homework.correct2;

import android.content.Context;

import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.ClassTaskInfo;
import com.cyvorio.teacher.base.utils.ThreadPool;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.homework.push.MessagePushService;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.utils.HandlerUtils;

public class HomeworkHolder implements MessagePushService {
    private ItemHolder items = new ItemHolder();

    private TaskObservable taskObservable = new TaskObservable();

    private ClassTaskInfo classTaskInfo;

    /**
     * Set before the request is queued and cleared when the result is applied, so calls in between
     * return at once.
     */
    private boolean requesting;

    public HomeworkHolder() {
    }

    @Override
    public TaskObservable getTaskObservable() {
        return taskObservable;
    }

    /**
     * One request at a time; a failed request keeps the last good result.
     */
    @Override
    public void requestClassTask(Context context) {
        if (requesting) {
            return;
        }
        requesting = true;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls.getSwitchInfoUrl(LoginUserHelper.getToken());
                final ClassTaskInfo result = new ApiRequest<ClassTaskInfo>().get(url, new ClassTaskInfo());
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        requesting = false;
                        if (result != null && result.isAvailable()) {
                            classTaskInfo = result;
                        }
                        // Observers are notified even on failure, with the previous good result,
                        // or null if none has succeeded yet.
                        taskObservable.notifyClassTask(classTaskInfo);
                    }
                });
            }
        });
    }

    @Override
    public ClassTaskInfo getClassTaskInfo() {
        return classTaskInfo;
    }

}
