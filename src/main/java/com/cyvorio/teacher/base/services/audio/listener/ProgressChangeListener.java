/*
 * Receives download and playback progress updates, each keyed by an integer id.
 */
package com.cyvorio.teacher.base.services.audio.listener;

public interface ProgressChangeListener {
    void onDownloadProgressChange(int id, long progress);
    void onPlayProgressChange(int id, long progress);
}
