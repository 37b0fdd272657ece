package com.cyvorio.teacher.modules.homework.correct2;

public class HomeworkHolder {
    /**
     * Created with the holder and never reassigned within this class.
     */
    private ItemHolder items = new ItemHolder();

    public HomeworkHolder() {
    }

}
