/*
 * Declares an empty marker interface; implementing it adds no methods or behavior.
 */
package com.cyvorio.teacher.modules.homework.correct2;

public interface HomeworkMarker {
}
