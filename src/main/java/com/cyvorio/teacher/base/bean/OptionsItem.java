/*
 * A Serializable code/value pair with getters and setters; the no-argument constructor leaves both
 * null.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;

/**
 * 选项model
 */
public class OptionsItem implements Serializable {

    private String code;

    private String value;

    /**
     * The printed label reads OptionsItemModel, not the class name, so searches of logged output
     * should use that text.
     */
    @Override
    public String toString() {
        return "OptionsItemModel [code=" + code + ", value=" + value + "]";
    }

    public OptionsItem() {

    }

    public OptionsItem(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
