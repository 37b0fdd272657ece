/*
 * Looks up the tapped item with parent.getItemAtPosition and passes it on with its position.
 * Anything that is not a DialogItem, including null, arrives as null, so implementations must
 * accept a null item.
 */
package com.cyvorio.teacher.modules.homework.correct;

import android.view.View;
import android.widget.AdapterView;

import com.cyvorio.teacher.modules.utils.DialogItem;

/**
 * A list-dialog item click, passed on with the tapped menu item.
 */
public abstract class SelectMenuCallback implements AdapterView.OnItemClickListener {

    public abstract void onSelectMenuItem(int position, DialogItem item);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        onSelectMenuItem(position, item instanceof DialogItem ? (DialogItem) item : null);
    }
}
