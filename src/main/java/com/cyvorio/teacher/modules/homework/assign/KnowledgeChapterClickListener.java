/*
 * Handles a tap inside the chapter dialog for one knowledge node. Here node is the parent whose
 * children the dialog lists, and position indexes node.children with no offset. A child whose own
 * children are null or empty opens its question page. Any other child calls
 * outer.showChapterDialog again, one level deeper.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.view.View;
import android.widget.AdapterView;

import com.cyvorio.teacher.base.bean.KnowledgeNode;

/**
 * A child picked in the chapter dialog: a leaf opens its questions, otherwise the next level is
 * shown.
 */
class KnowledgeChapterClickListener implements AdapterView.OnItemClickListener {

    private AssignKnowledgeFragment outer;
    private KnowledgeNode node;

    KnowledgeChapterClickListener(AssignKnowledgeFragment outer, KnowledgeNode node) {
        this.outer = outer;
        this.node = node;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // If the child list is null or the position falls outside it, the tap returns without
        // acting.
        if (node.children == null || position < 0 || position >= node.children.size()) {
            return;
        }
        KnowledgeNode child = node.children.get(position);
        if (child.children == null || child.children.size() == 0) {
            outer.openKnowledgePage(child);
        } else {
            outer.showChapterDialog(child);
        }
    }
}
