/*
 * Counts seconds down to zero and reports the start, each tick and the finish to an optional
 * listener. A Timer fires once a second, and each firing posts one countdown step through
 * HandlerUtils.post. stop and release both cancel that shared Timer.
 */
package com.cyvorio.teacher.widgets;

import com.solsabex.framework.utils.HandlerUtils;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownController {

    private int seconds;
    private CountdownListener listener;
    private Timer timer = new Timer();

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (listener != null) {
            listener.onStart(seconds);
        }

        // 每秒在主线程上减少一次剩余秒数
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // With seconds 3, the ticks report 3, 2 and 1 at 0, 1 and 2 seconds, and
                        // the fourth step calls stop, so onFinish gets 0.
                        if (seconds > 0) {
                            if (listener != null) {
                                listener.onTick(seconds);
                            }
                            seconds--;
                        } else {
                            stop();
                        }
                    }
                });
            }
        }, 0L, 1000L);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
        if (listener != null) {
            listener.onFinish(seconds);
        }
    }

    /**
     * Unlike stop, this does not call onFinish, and it also drops the Timer.
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public interface CountdownListener {
        void onStart(int startSeconds);

        void onTick(int remainSeconds);

        void onFinish(int finishSeconds);
    }
}
