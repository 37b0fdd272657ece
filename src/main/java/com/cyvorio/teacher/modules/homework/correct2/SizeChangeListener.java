/*
 * Receives two sizes; HomeworkEventDispatcher.notifySizeChanged calls every registered listener.
 */
package com.cyvorio.teacher.modules.homework.correct2;

public interface SizeChangeListener {
    public void onSizeChanged(int latestSize, int oldSize);
}
