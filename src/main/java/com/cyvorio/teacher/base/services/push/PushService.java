package com.cyvorio.teacher.base.services.push;

/**
 * Pushes from the server, registered as "com.knownbox.wb_push".
 */
public interface PushService {

    PushObserver getObserver();
}
