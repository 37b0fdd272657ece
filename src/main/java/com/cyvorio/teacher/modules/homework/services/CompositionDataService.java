package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.bean.CompositionLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * The composition labels: the teacher's label catalogue, and per answer id the labels given as
 * teacher (right) and student (error) labels. Registered under
 * "com.cyvorio.teacher_compositionservice".
 */
public interface CompositionDataService {

    public List getAnswerTeacherLabels(String answerId);

    public List getAnswerStudentLabels(String answerId);

    public void setAnswerTeacherLabels(String answerId, List labels);

    public void setAnswerStudentLabels(String answerId, List labels);

    public void addAnswerTeacherLabels(String answerId, List labels);

    public void addAnswerStudentLabels(String answerId, List labels);

    public List getTeacherLabels();

    public List getStudentLabels();

    public void setTeacherLabels(List labels);

    public void setStudentLabels(List labels);

    public void addTeacherLabel(CompositionLabel label);

    public void addStudentLabel(CompositionLabel label);

    public LabelNotifier getLabelNotifier();

    /**
     * notifyChanged passes the teacher catalogue as the positive and the student catalogue as the
     * negative items.
     */
    public static class LabelNotifier {

        private List<AnswerListener> listeners = new ArrayList<AnswerListener>();

        private CompositionDataService service;

        public LabelNotifier(CompositionDataService service) {
            this.service = service;
        }

        public void addListener(AnswerListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(AnswerListener listener) {
            listeners.remove(listener);
        }

        public void notifyChanged() {
            for (AnswerListener listener : new ArrayList<AnswerListener>(listeners)) {
                listener.onDataChanged(service.getTeacherLabels(), service.getStudentLabels());
            }
        }
    }
}
