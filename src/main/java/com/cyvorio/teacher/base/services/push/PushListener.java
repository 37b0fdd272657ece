package com.cyvorio.teacher.base.services.push;

import android.content.Context;

public interface PushListener {

    /**
     * what is the push code, an Integer. Returns whether the push was consumed.
     */
    boolean handlePush(Context context, Object what);
}
