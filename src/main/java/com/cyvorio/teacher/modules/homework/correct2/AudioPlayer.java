/*
 * Defines the controls of a single audio player and the list of listeners that receive its events.
 */
package com.cyvorio.teacher.modules.homework.correct2;

public interface AudioPlayer {
    void play(String path);
    void pause();
    boolean isPlaying();
    void resume();
    void seekTo(long progress);
    void stop();
    PlayerListenerList getListeners();
}
