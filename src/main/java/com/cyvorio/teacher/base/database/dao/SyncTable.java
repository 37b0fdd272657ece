/*
 * Stores UserItem profiles as a user id column plus the serialized object. save inserts only when
 * updateItem reports that no row changed, which keeps one row per id as long as rows are written
 * through save; the column itself is not unique.
 */
package com.cyvorio.teacher.base.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvorio.teacher.base.database.RowData;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.Database;

/**
 * The logged-in teacher's profile, one row per user id.
 */
public class SyncTable extends BaseTable<UserItem> {

    public static final String TABLE_NAME = "USER_TABLE";

    public static final String COLUMN_USER_ID = "USERID";

    public static final String COLUMN_CONTENT = "CONTENT";

    public SyncTable(Database db) {
        super(TABLE_NAME, db);
    }

    @Override
    public String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + "_id integer primary key autoincrement,"
                + COLUMN_USER_ID + " varchar,"
                + COLUMN_CONTENT + " blob)";
    }

    @Override
    public UserItem fromCursor(Cursor cursor) {
        UserItem item = RowData.fromBytes(
                cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_CONTENT)), UserItem.class);
        // When the blob gives no object, a blank profile with only the user id is returned.
        if (item == null) {
            item = new UserItem();
            item.userId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_USER_ID));
        }
        return item;
    }

    @Override
    public ContentValues toContentValues(UserItem item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_ID, item.userId);
        values.put(COLUMN_CONTENT, RowData.toBytes(item));
        return values;
    }

    /**
     * Replaces the user's row, or adds it.
     */
    public void save(UserItem item) {
        if (item == null) {
            return;
        }
        if (updateItem(item) == 0) {
            insert(item);
        }
    }

    /**
     * Rewrites every row whose user id equals item.userId. It returns 0 for a null item or when no
     * row has that id, which is save's signal to insert.
     */
    public int updateItem(UserItem item) {
        if (item == null) {
            return 0;
        }
        return update(item, COLUMN_USER_ID + " = ?", new String[]{item.userId});
    }
}
