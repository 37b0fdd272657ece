/*
 * Caches AnswerItem objects, each row holding the answer, student, homework and question ids, a
 * cached flag stored as "Y" or "N", and the serialized object. Rows are matched by answer id, or
 * by answer id and student id together in insertOrUpdate. The cached flag lives in its own column
 * and overrides the blob's copy on read. insertOrUpdate carries an existing row's flag over, so
 * refreshed content does not reset the download state.
 */
package com.cyvorio.teacher.base.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvorio.teacher.base.database.RowData;
import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.Database;

/**
 * The local cache of students' answers, with whether each answer's files are downloaded
 * (iscached "Y" or "N").
 */
public class AnswerTable extends BaseTable<AnswerItem> {

    public static final String TABLE_NAME = "ANSWER_CACHE_TABLE";

    public static final String COLUMN_ANSWER_ID = "answerid";

    public static final String COLUMN_STUDENT_ID = "studentid";

    public static final String COLUMN_HOMEWORK_ID = "homeworkid";

    public static final String COLUMN_QUESTION_ID = "questionid";

    public static final String COLUMN_CACHED = "iscached";

    public static final String COLUMN_CONTENT = "content";

    private static final String CACHED = "Y";

    private static final String NOT_CACHED = "N";

    public AnswerTable(Database db) {
        super(TABLE_NAME, db);
    }

    @Override
    public String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + "_id integer primary key autoincrement,"
                + COLUMN_ANSWER_ID + " varchar,"
                + COLUMN_STUDENT_ID + " varchar,"
                + COLUMN_HOMEWORK_ID + " varchar,"
                + COLUMN_QUESTION_ID + " varchar,"
                + COLUMN_CACHED + " varchar,"
                + COLUMN_CONTENT + " blob)";
    }

    @Override
    public AnswerItem fromCursor(Cursor cursor) {
        AnswerItem item = RowData.fromBytes(
                cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_CONTENT)), AnswerItem.class);
        // Only the four ids come back from their columns when the blob gives no object.
        if (item == null) {
            item = new AnswerItem();
            item.answerId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ANSWER_ID));
            item.studentId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_STUDENT_ID));
            item.mHomeworkId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_HOMEWORK_ID));
            item.mQuestionId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_QUESTION_ID));
        }
        // Any value other than "Y", null included, reads as not cached.
        item.mIsCached = CACHED.equals(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CACHED)));
        return item;
    }

    @Override
    public ContentValues toContentValues(AnswerItem item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ANSWER_ID, item.answerId);
        values.put(COLUMN_STUDENT_ID, item.studentId);
        values.put(COLUMN_HOMEWORK_ID, item.mHomeworkId);
        values.put(COLUMN_QUESTION_ID, item.mQuestionId);
        values.put(COLUMN_CACHED, item.mIsCached ? CACHED : NOT_CACHED);
        values.put(COLUMN_CONTENT, RowData.toBytes(item));
        return values;
    }

    /**
     * The stored answer with that id, else the given one after storing it.
     */
    public AnswerItem queryOrInsert(String answerId, AnswerItem item) {
        // Looks up by the answerId argument, not item.answerId; on a hit the stored copy is
        // returned and the given item is not written.
        AnswerItem stored = querySingleByCase(COLUMN_ANSWER_ID + "=?", new String[]{answerId}, null);
        if (stored != null) {
            return stored;
        }
        insert(item);
        return item;
    }

    /**
     * Stores the answer of that student under that id, replacing an older copy; the cached flag
     * of the older copy is kept.
     */
    public AnswerItem insertOrUpdate(String answerId, String studentId, AnswerItem item) {
        // Both ids must match, so the same answer id under another student is a separate row.
        String where = COLUMN_ANSWER_ID + "=? And " + COLUMN_STUDENT_ID + "=?";
        String[] args = new String[]{answerId, studentId};
        AnswerItem stored = querySingleByCase(where, args, null);
        if (stored != null) {
            // The item is changed in place, so the caller's object also gets the stored flag; for
            // example, a stored copy marked "Y" keeps "Y" even when the new item says false.
            item.mIsCached = stored.mIsCached;
            update(item, where, args);
        } else {
            insert(item);
        }
        return item;
    }

    public void updateCacheState(String answerId, boolean cached) {
        // Matches on answer id alone, and update writes the stored row's content to every row with
        // that id; when no row has the id, nothing happens.
        String where = COLUMN_ANSWER_ID + "=?";
        String[] args = new String[]{answerId};
        AnswerItem stored = querySingleByCase(where, args, null);
        if (stored != null) {
            stored.mIsCached = cached;
            update(stored, where, args);
        }
    }
}
