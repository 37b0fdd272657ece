package com.cyvorio.teacher.modules.students;

import android.os.Bundle;

/**
 * Result of a page opened on top of another, delivered when it closes.
 */
public interface OnTopFragmentListener {
    void onTop(int requestCode, int resultCode, Bundle returnValues);
}
