/*
 * Shows outer.dialog only when it exists and the activity is present and not finishing; otherwise
 * the run does nothing.
 */
package com.cyvorio.teacher.modules.homework.assign;

class ShowDeleteGroupDialogTask implements Runnable {

    private AssignWebListFragment outer;

    ShowDeleteGroupDialogTask(AssignWebListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (outer.dialog != null && outer.getActivity() != null && !outer.getActivity().isFinishing()) {
            outer.dialog.show();
        }
    }
}
