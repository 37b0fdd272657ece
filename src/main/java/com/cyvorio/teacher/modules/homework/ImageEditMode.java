/*
 * Enumerates four image edit modes; declaration order fixes each constant's ordinal.
 */
package com.cyvorio.teacher.modules.homework;

/**
 * Description:编辑模式
 */
public enum ImageEditMode {
    ORIGNAL, ENHANCE, CROP, ROTATE
}
