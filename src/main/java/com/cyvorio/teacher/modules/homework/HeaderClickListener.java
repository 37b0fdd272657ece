/*
 * Routes clicks in the question bank header of QuestionBankFragment. The version text opens
 * publisher selection, and the empty view and the sync prompt open the textbooks. The assign,
 * paper and knowledge prompts open their matching assign fragments. Before opening, each prompt
 * click stores a per-entry preference flag and hides the prompt view, both taken from the outer
 * fragment's syncInfo and layout fields.
 */
package com.cyvorio.teacher.modules.homework;

import android.support.v4.app.Fragment;
import android.view.View;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.SyncInfo;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.homework.assign.AssignHomeworkFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignKnowledgeFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignPaperFragment;
import com.solsabex.framework.app.fragment.BaseSubFragment;

/**
 * The header of the question bank: version change, the empty textbook view, and the four update
 * prompts, each hidden for good once opened.
 */
class HeaderClickListener implements View.OnClickListener {

    private QuestionBankFragment outer;

    HeaderClickListener(QuestionBankFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // syncInfo may be null; each prompt branch then skips the preference write but still hides
        // its view and navigates.
        SyncInfo info = outer.syncInfo;
        if (id == R.id.change_version_text) {
            QuestionBankFragment.callOpenPublisherSelect(outer);
        } else if (id == R.id.empty_view) {
            outer.openTextbooks();
        } else if (id == R.id.delivery_layout) {
            markShown(info == null ? null : info.assignInfo, "_assign", outer.assignLayout);
            open(AssignHomeworkFragment.class);
        } else if (id == R.id.paper_layout) {
            markShown(info == null ? null : info.paperInfo, "_paper", outer.paperLayout);
            open(AssignPaperFragment.class);
        } else if (id == R.id.sync_layout) {
            markShown(info == null ? null : info.syncInfo, "_sync", outer.syncLayout);
            outer.openTextbooks();
        } else if (id == R.id.knowledge_layout) {
            markShown(info == null ? null : info.knowledgeInfo, "_knowledge", outer.knowledgeLayout);
            open(AssignKnowledgeFragment.class);
        }
    }

    /**
     * Writes the flag under the entry id plus suffix, so id 7 with "_assign" gives the key
     * "7_assign". A null entry skips the write and a null view skips the hiding; neither stops the
     * other.
     */
    private void markShown(SyncInfo.EntryInfo entry, String suffix, View prompt) {
        if (entry != null) {
            PreferenceUtils.putBoolean(entry.id + suffix, true);
        }
        if (prompt != null) {
            prompt.setVisibility(View.GONE);
        }
    }

    private void open(Class<?> cls) {
        // Without an attached activity the click does nothing, since Fragment.instantiate needs a
        // context. The result is cast to BaseSubFragment, so every class passed in must extend it.
        if (outer.getActivity() != null) {
            outer.navigateTo((BaseSubFragment) Fragment.instantiate(outer.getActivity(), cls.getName(), null));
        }
    }
}
