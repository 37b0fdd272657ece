package com.cyvorio.teacher.base.services.debug;

/**
 * What DebugService.getObserver returns. Nothing in the app listens to this older debug service.
 */
public class DebugServerObserver {
}
