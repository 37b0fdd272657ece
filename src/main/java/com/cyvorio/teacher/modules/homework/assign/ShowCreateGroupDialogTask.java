/*
 * Runnable that shows outer.dialog and brings up the keyboard for its name field. It returns early
 * when there is no dialog or when the activity is missing or finishing, because showing a dialog
 * there can fail with a bad window token.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cyvorio.teacher.R;

/**
 * Shows the new-group dialog with its input focused and the keyboard up.
 */
class ShowCreateGroupDialogTask implements Runnable {

    private AssignWebListFragment outer;

    ShowCreateGroupDialogTask(AssignWebListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (outer.dialog == null || outer.getActivity() == null || outer.getActivity().isFinishing()) {
            return;
        }
        outer.dialog.show();
        // The input is looked up after show(), since some dialogs install their content only when
        // first shown.
        View input = outer.dialog.findViewById(R.id.name_edit_text);
        if (input != null) {
            // Focus is requested first because showSoftInput opens the keyboard only for the
            // focused view.
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager) outer.getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
