package com.cyvorio.teacher.base.bean;

/**
 * The teaching aids, parsed as the book list is (items of TeachItem).
 */
public class TeachListResult extends BookListResult {

    private static final long serialVersionUID = 1L;
}
