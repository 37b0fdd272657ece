/*
 * Handles a tap in the share-channel dialog. The dialog closes first, and a position outside items
 * does nothing. The key "Teacher" calls outer.openShareTeacher. Any other key, including null,
 * goes to outer.requestShare with that key and the item's id. Comparing against the constant first
 * means a null key cannot throw.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.view.View;
import android.widget.AdapterView;

import com.solsabex.framework.app.fragment.bean.ShareMenuItem;

import java.util.List;

/**
 * "Teacher" opens the same-school teachers; any other channel asks the server for the share
 * content first.
 */
class ShareChannelListener implements AdapterView.OnItemClickListener {

    private AssignWebListFragment outer;
    private List<ShareMenuItem> items;

    ShareChannelListener(AssignWebListFragment outer, List<ShareMenuItem> items) {
        this.outer = outer;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (outer.dialog != null) {
            outer.dialog.dismiss();
        }
        if (position < 0 || position >= items.size()) {
            return;
        }
        ShareMenuItem item = items.get(position);
        if ("Teacher".equals(item.key)) {
            outer.openShareTeacher();
        } else {
            outer.requestShare(item.key, item.id);
        }
    }
}
