package com.cyvorio.teacher.modules.students;

import android.os.Bundle;

/**
 * Builds the arguments of a page opened from a student list.
 */
public class FragmentArgs {

    private final Bundle bundle = new Bundle();

    public FragmentArgs add(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public FragmentArgs add(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public Bundle toBundle() {
        return bundle;
    }
}
