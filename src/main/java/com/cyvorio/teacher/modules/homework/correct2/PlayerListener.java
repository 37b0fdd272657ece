/*
 * Receives a player's numeric status, its progress with the total, and its state changes.
 */
package com.cyvorio.teacher.modules.homework.correct2;

import com.solsabex.framework.audio.bean.AudioStatus;

public interface PlayerListener {
    void onStatus(int status);
    void onProgress(long progress, long total);
    void onState(AudioStatus audio, int state);
}
