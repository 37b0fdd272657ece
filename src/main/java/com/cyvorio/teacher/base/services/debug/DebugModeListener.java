/*
 * Receives debug messages to show and notice of debug mode being switched.
 */
package com.cyvorio.teacher.base.services.debug;

public interface DebugModeListener {

    public void onShowDebugMsg(String msg);

    public void onDebugModeChange(boolean isDebug);
}
