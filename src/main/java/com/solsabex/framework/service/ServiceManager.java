/*
 * Holds services in a HashMap by name and guards each read, write and clear with the map's own
 * lock. A second registration under a name replaces the first, and init() starts from an empty
 * map.
 */
package com.solsabex.framework.service;

import java.util.HashMap;
import java.util.Map;

/**
 * A name to service map. Subclasses register their services after init().
 */
public class ServiceManager implements ServiceLocator {

    private final Map<String, Object> services = new HashMap<String, Object>();

    public void init() {
        releaseAll();
    }

    public void registerService(String name, Object service) {
        synchronized (services) {
            services.put(name, service);
        }
    }

    @Override
    public Object getService(String name) {
        synchronized (services) {
            return services.get(name);
        }
    }

    /**
     * Forgets every registered service.
     */
    public void releaseAll() {
        synchronized (services) {
            services.clear();
        }
    }
}
