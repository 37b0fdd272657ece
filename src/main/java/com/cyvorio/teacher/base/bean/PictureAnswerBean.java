/*
 * Holds no fields and only marks a serializable type with a fixed serialVersionUID.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;

public class PictureAnswerBean implements Serializable {

    private static final long serialVersionUID = 1L;

}
