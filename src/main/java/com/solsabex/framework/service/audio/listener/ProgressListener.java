/*
 * Receives playback position and total length from PlayerBus.refreshProgress.
 */
package com.solsabex.framework.service.audio.listener;

public interface ProgressListener {
    void onProgress(long position, long total);
}
