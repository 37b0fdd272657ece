package com.cyvorio.teacher.modules.students.hmkresultrank;

import android.support.v4.app.Fragment;

/**
 * Tells the listener that the sender's offset changed. The meaning of offset is left to the
 * implementer.
 */
public interface FragmentSwitcher {
	public void onOffsetChanged(Fragment sender, int offset);
}
