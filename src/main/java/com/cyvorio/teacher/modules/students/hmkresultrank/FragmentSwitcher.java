package com.cyvorio.teacher.modules.students.hmkresultrank;

import android.support.v4.app.Fragment;

/**
 * Callback for swapping the shown fragment. The meaning of type is left to the implementer.
 */
public interface FragmentSwitcher {
	public void switchFragment(Fragment fragment, int type);
}
