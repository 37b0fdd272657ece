package com.cyvorio.teacher.modules.students;

/**
 * Push codes of class changes, handed to the push listeners as Integers.
 */
public final class ConstantsBox {
    /** Students joined the class: the roster reloads. */
    public static final int CLASS_ADD = 1;
    /** The class was deleted: its pages close. */
    public static final int CLASS_DEL = 2;

    private ConstantsBox() {
    }
}
