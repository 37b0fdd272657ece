package com.cyvorio.teacher.base.services.audio.listener;

import com.solsabex.framework.audio.bean.AudioStatus;

/**
 * 播放状态改变listener
 */
public interface PlayStatusChangeListener {
    /**
     * Called with the audio whose play status changed, plus the new status code.
     */
    void onStatusChange(AudioStatus audio, int status);
}
