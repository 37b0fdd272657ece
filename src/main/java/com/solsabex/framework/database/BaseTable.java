/*
 * Generic table access over SQLiteOpenHelper. Subclasses supply fromCursor and toContentValues,
 * and the base class turns them into inserts, deletes, updates and queries. Every public operation
 * first opens the database through getDatabase, and it returns -1, 0 or null instead of throwing
 * when no database can be opened. Errors are logged, not rethrown. deleteItem builds a
 * parameterised equality clause from the item's own values through matchClause.
 */
package com.solsabex.framework.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One table of the app database: subclasses map a row to an item and back, the base class does
 * the reads and writes. Where clauses take their values as arguments, never inline.
 */
public abstract class BaseTable<T> {

    private static final String TAG = "BaseTable";

    private String tableName;

    private SQLiteOpenHelper sqlHelper;

    public BaseTable(String tableName, SQLiteOpenHelper sqlHelper) {
        this.tableName = tableName;
        this.sqlHelper = sqlHelper;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * The statement that creates the table; null when the table is created elsewhere.
     */
    public String getCreateSql() {
        return null;
    }

    public abstract T fromCursor(Cursor cursor);

    public abstract ContentValues toContentValues(T item);

    /**
     * Null when there is no helper or the file cannot be opened.
     */
    public SQLiteDatabase getDatabase() {
        if (sqlHelper == null) {
            return null;
        }
        try {
            return sqlHelper.getWritableDatabase();
        } catch (Exception e) {
            Log.e(TAG, "open " + tableName, e);
            return null;
        }
    }

    /**
     * Runs getCreateSql unless the table already exists.
     */
    void createIfMissing(SQLiteDatabase db) {
        // An empty or null statement means this class never creates the table, so the existence
        // check is skipped as well.
        String sql = getCreateSql();
        if (TextUtils.isEmpty(sql)) {
            return;
        }
        if (!TextUtils.isEmpty(tableName)) {
            Cursor cursor = null;
            try {
                // The table name is passed as a bound argument to sqlite_master, and a count above
                // zero means the table already exists, so CREATE is not run again.
                cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?",
                        new String[]{tableName});
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    return;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        try {
            // Failures are logged only, so a bad statement does not stop the other tables from
            // being created.
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e(TAG, "create " + tableName, e);
        }
    }

    public long insert(T item) {
        SQLiteDatabase db = getDatabase();
        if (db == null || item == null) {
            return -1;
        }
        try {
            return db.insert(tableName, null, toContentValues(item));
        } catch (Exception e) {
            Log.e(TAG, "insert " + tableName, e);
            return -1;
        }
    }

    /**
     * Inserts all items in one transaction.
     */
    public void insert(List<T> items) {
        SQLiteDatabase db = getDatabase();
        if (db == null || items == null || items.isEmpty()) {
            return;
        }
        // If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // every row of the batch.
        db.beginTransaction();
        try {
            for (T item : items) {
                if (item != null) {
                    db.insert(tableName, null, toContentValues(item));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "insert " + tableName, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A null where deletes every row.
     */
    public int delete(String where, String[] args) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return 0;
        }
        try {
            // Returns the number of deleted rows, or 0 on failure, so callers cannot tell "nothing
            // matched" from an error.
            return db.delete(tableName, where, args);
        } catch (Exception e) {
            Log.e(TAG, "delete " + tableName, e);
            return 0;
        }
    }

    /**
     * Deletes the rows whose columns all equal the item's values.
     */
    public int deleteItem(T item) {
        if (item == null) {
            return 0;
        }
        List<String> args = new ArrayList<String>();
        String where = matchClause(toContentValues(item), args);
        if (where == null) {
            return 0;
        }
        // The args list is filled by matchClause in the same order as the ? placeholders it
        // writes.
        return delete(where, args.toArray(new String[args.size()]));
    }

    public void deleteItems(List<T> items) {
        SQLiteDatabase db = getDatabase();
        if (db == null || items == null || items.isEmpty()) {
            return;
        }
        // deleteItem opens the same helper's database, so its deletes run inside this transaction.
        // delete catches its own errors, so one failed delete does not roll back the others.
        db.beginTransaction();
        try {
            for (T item : items) {
                deleteItem(item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int deleteAll() {
        return delete(null, null);
    }

    public int update(T item, String where, String[] args) {
        SQLiteDatabase db = getDatabase();
        if (db == null || item == null) {
            return 0;
        }
        try {
            return db.update(tableName, toContentValues(item), where, args);
        } catch (Exception e) {
            Log.e(TAG, "update " + tableName, e);
            return 0;
        }
    }

    /**
     * Null when the database cannot be opened; the rows read so far when a read fails.
     */
    public List<T> queryByCase(String where, String[] args, String orderBy) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return null;
        }
        List<T> items = new ArrayList<T>();
        Cursor cursor = null;
        try {
            // A null column list reads every column, and fromCursor is called once per row in
            // cursor order.
            cursor = db.query(tableName, null, where, args, null, null, orderBy);
            while (cursor.moveToNext()) {
                items.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "query " + tableName, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * The first matching row, or null.
     */
    public T querySingleByCase(String where, String[] args, String orderBy) {
        List<T> items = queryByCase(where, args, orderBy);
        if (items == null || items.isEmpty()) {
            return null;
        }
        return items.get(0);
    }

    public List<T> queryAll() {
        return queryByCase(null, null, null);
    }

    /**
     * Builds the clause in valueSet order. For example, {name="a", flag=true, note=null} gives
     * "name=? AND flag=? AND note IS NULL" with args ["a","1"].
     */
    private static String matchClause(ContentValues values, List<String> args) {
        StringBuilder where = new StringBuilder();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            Object value = entry.getValue();
            if (value == null) {
                where.append(entry.getKey()).append(" IS NULL");
            } else {
                if (value instanceof Boolean) {
                    // The column holds 1 or 0, so comparing it with the text "true" would match
                    // nothing.
                    value = ((Boolean) value) ? 1 : 0;
                }
                where.append(entry.getKey()).append("=?");
                args.add(String.valueOf(value));
            }
        }
        // With no values the result is null, and deleteItem then deletes nothing rather than every
        // row.
        return where.length() > 0 ? where.toString() : null;
    }
}
