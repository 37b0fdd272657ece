/*
 * Caches ClassInfoItem objects as a class id column plus the serialized object, and reads them
 * back ordered by the autoincrement _id, so the list comes out in the order it was inserted.
 * setClasses swaps the whole list, while addClass updates a class in place or appends it.
 */
package com.cyvorio.teacher.base.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvorio.teacher.base.database.RowData;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's classes as last loaded, in list order.
 */
public class ClassDataCache extends BaseTable<ClassInfoItem> {

    public static final String TABLE_NAME = "CLASS_CACHE_TABLE";

    public static final String COLUMN_CLASS_ID = "classid";

    public static final String COLUMN_CONTENT = "content";

    public ClassDataCache(Database db) {
        super(TABLE_NAME, db);
    }

    @Override
    public String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + "_id integer primary key autoincrement,"
                + COLUMN_CLASS_ID + " varchar,"
                + COLUMN_CONTENT + " blob)";
    }

    @Override
    public ClassInfoItem fromCursor(Cursor cursor) {
        ClassInfoItem item = RowData.fromBytes(
                cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_CONTENT)), ClassInfoItem.class);
        if (item == null) {
            item = new ClassInfoItem();
            item.classId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CLASS_ID));
        }
        return item;
    }

    @Override
    public ContentValues toContentValues(ClassInfoItem item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CLASS_ID, item.classId);
        values.put(COLUMN_CONTENT, RowData.toBytes(item));
        return values;
    }

    public List<ClassInfoItem> getAllClasses() {
        // No where clause, so every row is read; a null result becomes an empty list, so callers
        // never get null.
        List<ClassInfoItem> items = queryByCase(null, null, "_id");
        return items == null ? new ArrayList<ClassInfoItem>() : items;
    }

    /**
     * Replaces all stored classes.
     */
    public void setClasses(List<ClassInfoItem> classes) {
        // Old rows go first, even when classes is null, so null or an empty list leaves the cache
        // empty; the new rows get fresh _id values in list order.
        deleteAll();
        if (classes != null) {
            insert(classes);
        }
    }

    /**
     * Adds a class, replacing a stored one with the same id.
     */
    public void addClass(ClassInfoItem item) {
        if (item == null) {
            return;
        }
        // A replaced class keeps its _id and so its place in the list; a new one is appended at
        // the end.
        if (update(item, COLUMN_CLASS_ID + "=?", new String[]{item.classId}) == 0) {
            insert(item);
        }
    }
}
