package com.cyvorio.teacher.base.services.audio.listener;

import com.cyvorio.teacher.base.audio.bean.Song;

/**
 * 播放状态改变listener
 */
public interface PlayStatusChangeListener {
    /**
     * Called with the song whose play status changed, plus the new status code.
     */
    void onStatusChange(Song song, int status);
}
