package com.cyvorio.teacher.base.database.bean;

import java.io.Serializable;

/**
 * What a command message pushes to the app.
 */
public class PushInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String classId;
    public String msgType;
    public String pushNum;
}
