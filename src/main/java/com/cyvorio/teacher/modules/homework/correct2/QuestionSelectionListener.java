/*
 * Reports selection changes by string id: select, select with a boolean flag, and deselect.
 */
package com.cyvorio.teacher.modules.homework.correct2;

public interface QuestionSelectionListener {
    public void onSelect(String selectId);
    public void onSelectWithFlag(String selectId, boolean flag);
    public void onDeselect(String selectId);
}
