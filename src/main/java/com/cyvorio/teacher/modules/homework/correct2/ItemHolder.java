/*
 * Wraps a private list of objects that starts empty.
 */
package com.cyvorio.teacher.modules.homework.correct2;

import java.util.ArrayList;
import java.util.List;

public class ItemHolder {
    private List<Object> items = new ArrayList<>();

    public ItemHolder() {
    }

}
