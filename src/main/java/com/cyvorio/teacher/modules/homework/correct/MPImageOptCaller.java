package com.cyvorio.teacher.modules.homework.correct;

/**
 * Asked by an answer page to add a comment picture.
 */
public interface MPImageOptCaller {
    public void onAdd();
}
