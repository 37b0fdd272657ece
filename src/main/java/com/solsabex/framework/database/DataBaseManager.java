package com.solsabex.framework.database;

/**
 * The app-wide way to the tables: the application sets its DatabaseHelper once, callers then ask
 * for tables by class.
 */
public class DataBaseManager {

    private static DataBaseManager instance;

    private DatabaseHelper databaseHelper;

    private DataBaseManager() {
    }

    public static synchronized DataBaseManager getInstance() {
        if (instance == null) {
            instance = new DataBaseManager();
        }
        return instance;
    }

    public void setDatabaseHelper(DatabaseHelper helper) {
        this.databaseHelper = helper;
    }

    public <T> T getTable(Class<T> cls) {
        DatabaseHelper helper = databaseHelper;
        if (helper == null) {
            throw new IllegalStateException("no database set");
        }
        return helper.getTable(cls);
    }
}
