package com.cyvorio.teacher.base.media.recorder;

import android.media.MediaRecorder;
import android.os.Handler;

import com.cyvorio.teacher.base.util.StorageUtils;

import java.io.File;

/**
 * Records a voice comment into the app's audio directory. While recording, the handler receives
 * the input level as msg.what, 0..19, a few times a second.
 */
public class VoiceRecorder {

    private static final int LEVEL_COUNT = 20;

    private static final int LEVEL_INTERVAL = 100;

    private final Handler handler;

    private MediaRecorder recorder;

    private boolean recording;

    private long startTime;

    private String recordPath;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts recording into name.amr, stopping by itself after maxDuration milliseconds (the info
     * listener is then told MEDIA_RECORDER_INFO_MAX_DURATION_REACHED).
     */
    public void start(int maxDuration, String name, MediaRecorder.OnInfoListener infoListener,
                      MediaRecorder.OnErrorListener errorListener) throws Exception {
        cancel();
        File file = new File(StorageUtils.getAudioDir(), name + ".amr");
        if (file.exists()) {
            file.delete();
        }
        recordPath = file.getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setMaxDuration(maxDuration);
            recorder.setOutputFile(recordPath);
            recorder.setOnInfoListener(infoListener);
            recorder.setOnErrorListener(errorListener);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            release();
            throw e;
        }
        recording = true;
        startTime = System.currentTimeMillis();
        handler.postDelayed(levelTask, LEVEL_INTERVAL);
    }

    /**
     * Stops and keeps the recording. Returns its length in seconds, 0 when it is shorter than a
     * second, -1 when nothing was recorded (no permission to record).
     */
    public int stop() {
        if (recorder == null) {
            return 0;
        }
        try {
            recorder.stop();
        } catch (Exception e) {
            // Already stopped by the duration cap; the file tells whether anything was recorded.
        }
        release();
        File file = new File(recordPath);
        if (!file.exists() || file.length() == 0) {
            file.delete();
            return -1;
        }
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (seconds < 1) {
            file.delete();
            return 0;
        }
        return seconds;
    }

    /**
     * Stops and throws the recording away.
     */
    public void cancel() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (Exception e) {
        }
        release();
        if (recordPath != null) {
            new File(recordPath).delete();
        }
    }

    public String getRecordPath() {
        return recordPath;
    }

    public boolean isRecording() {
        return recording;
    }

    private void release() {
        recording = false;
        handler.removeCallbacks(levelTask);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private final Runnable levelTask = new Runnable() {
        @Override
        public void run() {
            if (!recording || recorder == null) {
                return;
            }
            int level = 0;
            try {
                level = recorder.getMaxAmplitude() * LEVEL_COUNT / 32768;
            } catch (Exception e) {
            }
            handler.sendEmptyMessage(Math.max(0, Math.min(LEVEL_COUNT - 1, level)));
            handler.postDelayed(this, LEVEL_INTERVAL);
        }
    };
}
