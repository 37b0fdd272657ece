/*
 * Handles a tap on the top-level knowledge list. The row's node comes from outer.knowledgeAdapter,
 * and a null item is ignored. A node whose children are null or empty opens its questions
 * directly; any other node opens the chapter dialog.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.view.View;
import android.widget.AdapterView;

import com.cyvorio.teacher.base.bean.KnowledgeNode;

/**
 * A leaf opens its questions; a node with children opens the chapter picker.
 */
class KnowledgeItemClickListener implements AdapterView.OnItemClickListener {

    private AssignKnowledgeFragment outer;

    KnowledgeItemClickListener(AssignKnowledgeFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KnowledgeNode node = outer.knowledgeAdapter.getItem(position);
        if (node == null) {
            return;
        }
        if (node.children == null || node.children.size() == 0) {
            outer.openKnowledgePage(node);
        } else {
            outer.showChapterDialog(node);
        }
    }
}
