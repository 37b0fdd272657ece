/*
 * Handles a tap on a share target in the share dialog: it passes the tapped item's key to the
 * fragment's shareTo and then closes the dialog.
 */
package com.cyvorio.teacher.modules.students;

import android.view.View;
import android.widget.AdapterView;

import com.solsabex.framework.app.fragment.bean.ShareMenuItem;

import java.util.List;

/**
 * A share target of the share dialog; its key names the channel.
 */
class ShareItemClickListener implements AdapterView.OnItemClickListener {

    private GroupStudentListFragment fragment;
    private List<ShareMenuItem> items;

    /**
     * The list is taken raw and stored as ShareMenuItem elements unchecked; an element of another
     * type fails only when it is read.
     */
    @SuppressWarnings("unchecked")
    ShareItemClickListener(GroupStudentListFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the list, such as header rows, share nothing.
        if (position >= 0 && position < items.size()) {
            fragment.shareTo(items.get(position).key);
        }
        // The dialog closes whether or not a share was started.
        if (fragment.dialog != null && fragment.dialog.isShowing()) {
            fragment.dialog.dismiss();
        }
    }
}
