package com.cyvorio.teacher.modules.homework.correct;

/**
 * Told when the body of an answer page is tapped.
 */
public interface OnPageBodyClickedListener {
    public void onClick();
}
