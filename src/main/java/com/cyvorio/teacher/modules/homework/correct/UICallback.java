/*
 * Result callback: onSuccess delivers a value of type T, and onFail delivers an error message.
 */
package com.cyvorio.teacher.modules.homework.correct;

public interface UICallback<T> {
    public void onSuccess(T t);

    public void onFail(String err);
}
