package com.cyvorio.teacher.modules.homework.assign;

/**
 * The first load, which shows the cached list before the fresh one.
 */
class KnowledgeLoadRunnable implements Runnable {

    private AssignKnowledgeFragment outer;

    KnowledgeLoadRunnable(AssignKnowledgeFragment outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (outer.getActivity() != null) {
            outer.loadKnowledge(true);
        }
    }
}
