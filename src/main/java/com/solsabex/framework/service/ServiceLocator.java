package com.solsabex.framework.service;

/**
 * Finds a service by its name; null when no service is known under the name.
 */
public interface ServiceLocator {

    public Object getService(String name);
}
