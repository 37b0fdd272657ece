/*
 * Stores the composition labels in plain in-memory maps and lists: per answer id a teacher and a
 * student label list, plus the two catalogues. Setters copy the given list, add methods append
 * while skipping items already present by `equals`, and getters return the stored lists
 * themselves. The one `LabelNotifier` is built with this instance, so its `notifyChanged` reads
 * the catalogues current at call time; no method here calls it.
 */
package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.bean.CompositionLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the labels in memory for the running app.
 */
public class CompositionDataServiceImpl implements CompositionDataService {

    /**
     * Keyed by answer id; a value can be null after `setAnswerTeacherLabels(id, null)`.
     */
    private HashMap<String, List> teacherAnswerLabels = new HashMap<String, List>();

    private HashMap<String, List> studentAnswerLabels = new HashMap<String, List>();

    private List teacherLabels = new ArrayList();

    private List studentLabels = new ArrayList();

    private LabelNotifier notifier = new LabelNotifier(this);

    @Override
    public List getAnswerTeacherLabels(String answerId) {
        // Null for an unknown id. The returned list is the stored one, so a caller's edits change
        // the kept labels.
        return teacherAnswerLabels.get(answerId);
    }

    @Override
    public List getAnswerStudentLabels(String answerId) {
        return studentAnswerLabels.get(answerId);
    }

    @Override
    public void setAnswerTeacherLabels(String answerId, List labels) {
        // A null argument stores null under the key rather than removing it; `addTo` later treats
        // that like a missing entry.
        teacherAnswerLabels.put(answerId, labels == null ? null : new ArrayList(labels));
    }

    @Override
    public void setAnswerStudentLabels(String answerId, List labels) {
        studentAnswerLabels.put(answerId, labels == null ? null : new ArrayList(labels));
    }

    @Override
    public void addAnswerTeacherLabels(String answerId, List labels) {
        addTo(teacherAnswerLabels, answerId, labels);
    }

    @Override
    public void addAnswerStudentLabels(String answerId, List labels) {
        addTo(studentAnswerLabels, answerId, labels);
    }

    /**
     * Creates the list for a new id, or for one stored as null, even when `labels` is null, so the
     * getter then returns an empty list. Duplicates by `equals` are skipped: current [a, b] plus
     * [b, c] gives [a, b, c].
     */
    private void addTo(HashMap<String, List> map, String answerId, List labels) {
        List current = map.get(answerId);
        if (current == null) {
            current = new ArrayList();
            map.put(answerId, current);
        }
        if (labels != null) {
            for (Object label : labels) {
                if (!current.contains(label)) {
                    current.add(label);
                }
            }
        }
    }

    @Override
    public List getTeacherLabels() {
        // The live list. `setTeacherLabels` replaces the reference, so a list fetched earlier
        // stops tracking later sets.
        return teacherLabels;
    }

    @Override
    public List getStudentLabels() {
        return studentLabels;
    }

    @Override
    public void setTeacherLabels(List labels) {
        // A null argument becomes an empty list, so the catalogues are never null.
        teacherLabels = labels == null ? new ArrayList() : new ArrayList(labels);
    }

    @Override
    public void setStudentLabels(List labels) {
        studentLabels = labels == null ? new ArrayList() : new ArrayList(labels);
    }

    @Override
    public void addTeacherLabel(CompositionLabel label) {
        if (!teacherLabels.contains(label)) {
            teacherLabels.add(label);
        }
    }

    @Override
    public void addStudentLabel(CompositionLabel label) {
        if (!studentLabels.contains(label)) {
            studentLabels.add(label);
        }
    }

    @Override
    public LabelNotifier getLabelNotifier() {
        return notifier;
    }
}
