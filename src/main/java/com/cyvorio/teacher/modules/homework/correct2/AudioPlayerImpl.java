/*
 * Plays one audio URL at a time through the app's "player_bus" system service. If no cached copy
 * is in the local audio directory, it downloads the file there first. play() toggles pause and
 * resume for the current URL; for a new URL it either plays the cached file or starts a
 * PrepareAudioTask, which plays on completion only if that URL is still current. State callbacks
 * from the service are cached in playState, which isPlaying, pause and resume read. The same
 * callbacks drive a handler that refreshes progress once a second while playing. Listeners get
 * status 0 before loading, 1 after a play call and -1 on failure, plus state and progress.
 */
package com.cyvorio.teacher.modules.homework.correct2;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.solsabex.framework.audio.bean.AudioStatus;
import com.solsabex.framework.service.player.PlayerBus;
import com.solsabex.framework.service.audio.listener.ProgressListener;
import com.cyvorio.teacher.base.services.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.url.UrlUtils;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.base.util.FileDownloader;
import com.cyvorio.teacher.base.util.StorageUtils;

import java.io.File;

public class AudioPlayerImpl implements AudioPlayer {
    /**
     * Looked up on the first play(); until then pause and resume skip the service call.
     */
    private PlayerBus playerService;
    /**
     * URL last requested. stop() and state 7 reset it to "" so that a later play() of the same URL
     * starts over instead of toggling. It starts as null, which url.equals never matches.
     */
    private String currentUrl;
    private PlayerListenerList listeners = new PlayerListenerList();
    /**
     * Only the newest download task is kept. A cancelled AsyncTask runs onCancelled instead of
     * onPostExecute, so a replaced task never plays.
     */
    private PrepareAudioTask prepareTask;
    /**
     * Last state reported by the service. It is -1 until the first callback, so isPlaying() is
     * false before anything has played.
     */
    private int playState = -1;

    public AudioPlayerImpl() {
    }

    /**
     * Each message refreshes progress and reschedules itself one second later while isPlaying()
     * holds, so the loop stops by itself once playback leaves the playing states. It uses the
     * no-argument Handler constructor, so the object must be built on a thread that has a looper.
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Service errors are printed and swallowed; whether the loop continues depends only on
            // playState.
            try {
                playerService.refreshProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isPlaying()) {
                sendEmptyMessageDelayed(1, 1000);
            }
        }

    };

    /**
     * Forwards each service state change to listeners, then starts the progress loop. playState is
     * assigned last, so a listener that calls isPlaying() from onState still sees the previous
     * state.
     */
    PlayStatusChangeListener stateListener = new PlayStatusChangeListener() {

        @Override
        public void onStatusChange(AudioStatus value, int state) {
            listeners.notifyState(value, state);
            if (state == 4 || state == 3
                    || state == 2) {
                progressHandler.sendEmptyMessage(1);
            }
            // Clearing currentUrl here makes the next play() of the same URL restart rather than
            // resume; the extra tick refreshes progress one last time.
            if (state == 7) {
                currentUrl = "";
                progressHandler.sendEmptyMessage(1);
            }
            playState = state;
        }

    };

    /**
     * Relays position and total from the service to this player's listeners unchanged.
     */
    ProgressListener progressListener = new ProgressListener() {

        @Override
        public void onProgress(long position, long total) {
            listeners.notifyProgress(position, total);
        }

    };

    /**
     * The same URL toggles: while in states 4, 3 or 2 it pauses, otherwise it resumes, and resume
     * acts only from state 5. A new URL becomes current at once and then plays from cache or is
     * downloaded. Example: play(a) downloads a; play(a) during playback pauses; play(a) again
     * resumes. The service lookup and the listener registration happen together, once.
     */
    @Override
    public void play(String url) {
        if (playerService == null) {
            playerService = (PlayerBus) BaseApp.getAppContext()
                    .getSystemService("player_bus");
            playerService.getListenerRegistry().addListener(stateListener);
            playerService.getListenerRegistry().addListener(progressListener);
        }
        if (url.equals(currentUrl)) {
            if (isPlaying()) {
                pause();
            } else {
                resume();
            }
        } else {
            String filename = UrlUtils.getFileName(url);
            currentUrl = url;
            // The cache is checked by file name alone, so two URLs that UrlUtils.getFileName maps
            // to the same name share one cached file.
            if (new File(getLocalPath(filename)).exists()) { // 本地存在
                listeners.notifyStatus(0);
                playAudio(new AudioStatus(false, url, getLocalPath(filename)));
            } else {
                startPrepare(url);
            }
        }
    }

    /**
     * Cancels any earlier task first, so only the latest URL's download can reach onPostExecute.
     */
    private void startPrepare(String url) {
        if (prepareTask != null) {
            prepareTask.cancel(false);
        }
        prepareTask = new PrepareAudioTask(url);
        prepareTask.execute();
    }

    /**
     * Downloads one URL into the audio directory on a background thread, then plays it on the
     * posted completion if it is still current.
     */
    private class PrepareAudioTask extends AsyncTask<Void, Integer, Boolean> {

        private String taskPath;

        public PrepareAudioTask(String path) {
            this.taskPath = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            HandlerUtils.post(new Runnable() {

                @Override
                public void run() {
                    listeners.notifyStatus(0);
                }
            });
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return downloadAudio(params);
        }

        /**
         * Blocking download to getLocalPath of the URL's file name. The result is whatever
         * FileDownloader.download returns; its progress callbacks are ignored.
         */
        protected Boolean downloadAudio(Void... params) {
            String picPath = taskPath;
            String filename = UrlUtils.getFileName(picPath);
            return FileDownloader.download(picPath, getLocalPath(filename), new FileDownloader.DownloadCallback() {

                @Override
                public void onStart(long len) {
                }

                @Override
                public void onProgress(long current, long len) {
                }

                @Override
                public void onFinish(boolean success) {
                }
            });
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onDownloadFinished(aBoolean);
        }

        /**
         * Reached from onPostExecute. It plays only when the download succeeded and taskPath still
         * equals currentUrl. If stop() or another play() changed currentUrl meanwhile, listeners
         * get -1 instead.
         */
        protected void onDownloadFinished(final Boolean success) {
            super.onPostExecute(success);
            HandlerUtils.post(new Runnable() {

                @Override
                public void run() {
                    if (success && currentUrl.equals(taskPath)) {
                        AudioStatus audio = new AudioStatus(false, taskPath, getLocalPath(UrlUtils.getFileName(taskPath)));
                        playAudio(audio);
                    } else {
                        listeners.notifyStatus(-1);
                    }
                }
            });
        }
    }

    /**
     * Joins the audio storage directory and a file name with "/". The same path serves both the
     * cache check and the download target.
     */
    public String getLocalPath(String name) {
        return StorageUtils.getAudioDir() + "/" + name;
    }

    /**
     * Status 1 follows a service play call that returned normally; any exception becomes status
     * -1.
     */
    private void playAudio(AudioStatus audio) {
        try {
            playerService.play(audio);
            listeners.notifyStatus(1);
        } catch (Exception e) {
            e.printStackTrace();
            listeners.notifyStatus(-1);
        }
    }

    @Override
    public PlayerListenerList getListeners() {
        return listeners;
    }

    @Override
    public void pause() {
        try {
            if (playerService != null && isPlaying()) {
                playerService.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // player states 4, 3 and 2 count as active playback
    @Override
    public boolean isPlaying() {
        return (playState == 4 || playState == 3 || playState == 2);
    }

    @Override
    public void resume() {
        try {
            if (playerService != null && playState == 5) {
                playerService.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void seekTo(long progress) {
        try {
            if (playerService != null) {
                playerService.seekTo(progress);
            }
            progressHandler.removeMessages(1);
            progressHandler.sendEmptyMessageDelayed(1, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        try {
            currentUrl = "";
            pause();
            if (prepareTask != null && prepareTask.cancel(false)) {
                HandlerUtils.post(new Runnable() {

                    @Override
                    public void run() {
                        listeners.notifyStatus(-1);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
