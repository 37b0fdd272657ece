/*
 * A serializable pair of public name and value strings.
 */
package com.cyvorio.teacher.base.database.bean;

import java.io.Serializable;

public class Reference implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String value;
}
