/*
 * Runs when the knowledge list is swiped to refresh and calls outer.loadKnowledge(false); the
 * first load from KnowledgeLoadRunnable passes true instead.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.support.v4.widget.SwipeRefreshLayout;

class KnowledgeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private AssignKnowledgeFragment outer;

    KnowledgeRefreshListener(AssignKnowledgeFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onRefresh() {
        outer.loadKnowledge(false);
    }
}
