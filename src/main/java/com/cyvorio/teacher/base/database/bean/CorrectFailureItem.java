/*
 * Holds one row's answer id and failure text for correction failures.
 */
package com.cyvorio.teacher.base.database.bean;

public class CorrectFailureItem {

    public String answerId;

    public String failureContent;
}
