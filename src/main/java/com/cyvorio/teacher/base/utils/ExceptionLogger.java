/*
 * Logs a caught exception's class, message and stack trace through the framework logger.
 */
package com.cyvorio.teacher.base.utils;

import com.solsabex.framework.log.Logger;

/**
 * Records exceptions that were caught and let pass.
 */
public final class ExceptionLogger {

    private static final String TAG = "ExceptionLogger";

    private ExceptionLogger() {
    }

    public static void report(Throwable e) {
        // A null throwable is ignored.
        if (e != null) {
            Logger.error(TAG, e.getClass().getName() + ": " + e.getMessage(), e);
        }
    }
}
