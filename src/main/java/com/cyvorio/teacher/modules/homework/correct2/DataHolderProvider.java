/*
 * Declares one accessor through which callers obtain a DataHolder instance.
 */
package com.cyvorio.teacher.modules.homework.correct2;

public interface DataHolderProvider {

    public DataHolder getDataHolder();
}
