package com.solsabex.framework.service;

/**
 * Holds the one ServiceLocator of the process. The activities, the fragments and the Application
 * all look services up through it, so a service registered once is found by each of them.
 */
public class Framework {

    private static Framework instance;

    private ServiceLocator serviceLocator;

    private Framework() {
    }

    public static synchronized Framework getInstance() {
        if (instance == null) {
            instance = new Framework();
        }
        return instance;
    }

    public ServiceLocator getServiceLocator() {
        return serviceLocator;
    }

    /**
     * Installs the locator; the one installed before releases its services.
     */
    public void setServiceLocator(ServiceLocator locator) {
        ServiceLocator old = serviceLocator;
        serviceLocator = locator;
        if (old != null && old != locator && old instanceof ServiceManager) {
            ((ServiceManager) old).releaseAll();
        }
    }
}
