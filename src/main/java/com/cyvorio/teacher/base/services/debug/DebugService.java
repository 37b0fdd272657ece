/*
 * Contract for switching and querying debug mode, posting or clearing debug messages, and handing
 * out a DebugServerObserver.
 */
package com.cyvorio.teacher.base.services.debug;

public interface DebugService {

    public static final String SERVICE_NAME = "com.cyvorio.wb.teacher_debug";

    public void enableDebug(boolean enable);

    public boolean isDebug();

    public void showDebugMsg(String msg);

    public void clearMsg();

    public DebugServerObserver getObserver();

}
