/*
 * Stores HomeworkInfo objects as answer rows. The answer, question and homework ids and a read
 * flag are copied into their own columns for lookups, and the whole object is serialized into the
 * content blob. fromCursor rebuilds the object from the blob and falls back to the id columns.
 * insertOrUpdate and markRead both match rows by the answer id column.
 */
package com.cyvorio.teacher.base.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvorio.teacher.base.database.RowData;
import com.cyvorio.teacher.base.database.bean.HomeworkInfo;
import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.Database;

/**
 * The answers being corrected, as the correction pages hold them: itemId is the answer id,
 * createTime the question id, remark the homework id.
 */
public class AnswerItemDao extends BaseTable<HomeworkInfo> {

    public static final String TABLE_NAME = "ANSWER_ITEM_TABLE";

    public static final String COLUMN_ANSWER_ID = "answerid";

    public static final String COLUMN_QUESTION_ID = "questionid";

    public static final String COLUMN_HOMEWORK_ID = "homeworkid";

    public static final String COLUMN_READ = "isread";

    public static final String COLUMN_CONTENT = "content";

    public AnswerItemDao(Database db) {
        super(TABLE_NAME, db);
    }

    @Override
    public String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + "_id integer primary key autoincrement,"
                + COLUMN_ANSWER_ID + " varchar,"
                + COLUMN_QUESTION_ID + " varchar,"
                + COLUMN_HOMEWORK_ID + " varchar,"
                + COLUMN_READ + " integer,"
                + COLUMN_CONTENT + " blob)";
    }

    /**
     * When the blob yields no object, only the three ids are restored from their columns, and
     * other fields keep their defaults.
     */
    @Override
    public HomeworkInfo fromCursor(Cursor cursor) {
        HomeworkInfo item = RowData.fromBytes(
                cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_CONTENT)), HomeworkInfo.class);
        if (item == null) {
            item = new HomeworkInfo();
            item.itemId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ANSWER_ID));
            item.createTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_QUESTION_ID));
            item.remark = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_HOMEWORK_ID));
        }
        // Read from the column even when the blob decoded, so the read column, not the copy inside
        // the blob, decides the flag; any nonzero value counts as read.
        item.read = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_READ)) != 0;
        return item;
    }

    @Override
    public ContentValues toContentValues(HomeworkInfo item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ANSWER_ID, item.itemId);
        values.put(COLUMN_QUESTION_ID, item.createTime);
        values.put(COLUMN_HOMEWORK_ID, item.remark);
        values.put(COLUMN_READ, item.read ? 1 : 0);
        values.put(COLUMN_CONTENT, RowData.toBytes(item));
        return values;
    }

    /**
     * Replaces the answer's row, or adds it.
     */
    public void insertOrUpdate(String itemId, HomeworkInfo item) {
        if (item == null) {
            return;
        }
        // Matching uses the itemId argument, while the row written carries item.itemId. An update
        // count of 0 means no row had that id, so the item is added instead; rows that share the
        // id are all overwritten.
        if (update(item, COLUMN_ANSWER_ID + "=?", new String[]{itemId}) == 0) {
            insert(item);
        }
    }

    /**
     * Does nothing when no row has that id; otherwise the stored object is rewritten with the new
     * flag, which toContentValues puts in both the column and the blob.
     */
    public void markRead(String itemId, boolean read) {
        HomeworkInfo item = querySingleByCase(COLUMN_ANSWER_ID + "=?", new String[]{itemId}, null);
        if (item != null) {
            item.read = read;
            update(item, COLUMN_ANSWER_ID + "=?", new String[]{itemId});
        }
    }
}
