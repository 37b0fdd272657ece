package com.solsabex.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens a database file and keeps its tables under class keys. Subclasses register their tables
 * in initTables; the file itself is opened on the first read or write.
 */
public abstract class DatabaseHelper {

    private static final String TAG = "DatabaseHelper";

    private Database database;

    private Map<Class<?>, BaseTable<?>> tables = new LinkedHashMap<Class<?>, BaseTable<?>>();

    private boolean initialized;

    public DatabaseHelper(Context context, String dbName, int version) {
        database = new Database(context, dbName, version, this);
        initTables(database);
        initialized = true;
    }

    public abstract void initTables(Database db);

    /**
     * A table added after initTables is created at once if its file lacks it.
     */
    public void addTable(Class<?> key, BaseTable<?> table) {
        synchronized (this) {
            tables.put(key, table);
            if (!initialized) {
                return;
            }
        }
        SQLiteDatabase db = table.getDatabase();
        if (db != null) {
            table.createIfMissing(db);
        }
    }

    /**
     * The table registered under the class, else a registered table of that class, else a new
     * one built through its (Database) constructor and registered.
     */
    @SuppressWarnings("unchecked")
    <T> T getTable(Class<T> cls) {
        synchronized (this) {
            Object table = tables.get(cls);
            if (table != null) {
                return (T) table;
            }
            for (BaseTable<?> t : tables.values()) {
                if (cls.isInstance(t)) {
                    return cls.cast(t);
                }
            }
        }
        BaseTable<?> table = newTable(cls);
        if (table == null) {
            return null;
        }
        addTable(cls, table);
        return cls.cast(table);
    }

    private BaseTable<?> newTable(Class<?> cls) {
        if (!BaseTable.class.isAssignableFrom(cls)) {
            return null;
        }
        try {
            Constructor<?> ctor = cls.getDeclaredConstructor(Database.class);
            ctor.setAccessible(true);
            return (BaseTable<?>) ctor.newInstance(database);
        } catch (Exception e) {
            Log.e(TAG, "no table " + cls.getName(), e);
            return null;
        }
    }

    void createTables(SQLiteDatabase db) {
        List<BaseTable<?>> list;
        synchronized (this) {
            list = new ArrayList<BaseTable<?>>(tables.values());
        }
        for (BaseTable<?> table : list) {
            table.createIfMissing(db);
        }
    }
}
