package com.cyvorio.teacher.modules.homework.assign;

/**
 * The first load: the teaching aids, which then chain into the book list.
 */
class LoadBooksRunnable implements Runnable {

    private AssignSettingFragment outer;

    LoadBooksRunnable(AssignSettingFragment outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (outer.getActivity() != null) {
            outer.loadData(AssignSettingFragment.TASK_LOAD_TEACH, 2);
        }
    }
}
