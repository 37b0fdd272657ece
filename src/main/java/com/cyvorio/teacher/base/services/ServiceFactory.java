package com.cyvorio.teacher.base.services;

import com.cyvorio.teacher.base.services.user.UserInfoService;
import com.cyvorio.teacher.base.services.user.UserInfoServiceImpl;
import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.DataBaseManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Services looked up by their type. A database table type is answered with the app database's
 * table, so a table reached here is the same one DataBaseManager gives.
 */
public class ServiceFactory {

    private static ServiceFactory instance;

    private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    private ServiceFactory() {
        registerService(UserInfoService.class, new UserInfoServiceImpl());
    }

    public static synchronized ServiceFactory getInstance() {
        if (instance == null) {
            instance = new ServiceFactory();
        }
        return instance;
    }

    public synchronized void registerService(Class<?> type, Object service) {
        services.put(type, service);
    }

    /**
     * Null when nothing of that type is known.
     */
    public Object getService(Class<?> type) {
        synchronized (this) {
            Object service = services.get(type);
            if (service != null) {
                return service;
            }
        }
        if (BaseTable.class.isAssignableFrom(type)) {
            return DataBaseManager.getInstance().getTable(type);
        }
        return null;
    }
}
