/*
 * Keeps QuestionItem objects in rows that hold the question id and the serialized object; nothing
 * makes the id unique, so inserting the same question twice gives two rows. fromCursor rebuilds
 * from the blob, and deleteItem removes by question id.
 */
package com.cyvorio.teacher.base.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvorio.teacher.base.database.RowData;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.Database;

/**
 * The questions picked for the homework being made, kept across restarts.
 */
public class ScoreTable extends BaseTable<QuestionItem> {

    public static final String TABLE_NAME = "SCORE_TABLE";

    public static final String COLUMN_QUESTION_ID = "questionid";

    public static final String COLUMN_CONTENT = "content";

    public ScoreTable(Database db) {
        super(TABLE_NAME, db);
    }

    @Override
    public String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + "_id integer primary key autoincrement,"
                + COLUMN_QUESTION_ID + " varchar,"
                + COLUMN_CONTENT + " blob)";
    }

    @Override
    public QuestionItem fromCursor(Cursor cursor) {
        QuestionItem item = RowData.fromBytes(
                cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_CONTENT)), QuestionItem.class);
        // Fallback when the blob gives no object: the result carries only its question id.
        if (item == null) {
            item = new QuestionItem();
            item.questionId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_QUESTION_ID));
        }
        return item;
    }

    @Override
    public ContentValues toContentValues(QuestionItem item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_QUESTION_ID, item.questionId);
        values.put(COLUMN_CONTENT, RowData.toBytes(item));
        return values;
    }

    /**
     * Removes the question by its id.
     */
    @Override
    public int deleteItem(QuestionItem item) {
        // A null item removes nothing and returns 0; otherwise every row with that question id is
        // removed, duplicates included.
        if (item == null) {
            return 0;
        }
        return delete(COLUMN_QUESTION_ID + "=?", new String[]{item.questionId});
    }
}
