package com.cyvorio.teacher.base.services;

/**
 * A service kept by the app for its whole run.
 */
public interface BaseService {

    /**
     * Drops everything the service holds; called when the services are torn down.
     */
    void releaseAll();
}
