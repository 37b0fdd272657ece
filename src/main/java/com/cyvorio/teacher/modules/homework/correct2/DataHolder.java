package com.cyvorio.teacher.modules.homework.correct2;

import java.util.ArrayList;
import java.util.List;

/**
 * Fans homework edits, deletions and status changes out to every homework list that listens.
 */
public class DataHolder {

    private List<QuestionSelectionListener> listeners = new ArrayList<QuestionSelectionListener>();

    public void addListener(QuestionSelectionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(QuestionSelectionListener listener) {
        listeners.remove(listener);
    }

    public void updateHomework(String homeworkId) {
        for (QuestionSelectionListener listener : new ArrayList<QuestionSelectionListener>(listeners)) {
            listener.onSelect(homeworkId);
        }
    }

    /**
     * A non-zero status marks the homework (published from the timer list, or corrected).
     */
    public void updateHomeworkStatus(String homeworkId, int status) {
        for (QuestionSelectionListener listener : new ArrayList<QuestionSelectionListener>(listeners)) {
            listener.onSelectWithFlag(homeworkId, status != 0);
        }
    }

    public void notifyDeleted(String homeworkId) {
        for (QuestionSelectionListener listener : new ArrayList<QuestionSelectionListener>(listeners)) {
            listener.onDeselect(homeworkId);
        }
    }
}
