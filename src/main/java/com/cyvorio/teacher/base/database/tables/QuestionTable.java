/*
 * Stores QuestionItem objects per homework, each row holding the homework id, the question id and
 * the serialized object. insertQuestions replaces one homework's set, and getQuestionByHomeworkId
 * reads it back ordered by _id. Because _id follows insertion order, questions come back in the
 * order of the list that was stored.
 */
package com.cyvorio.teacher.base.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvorio.teacher.base.database.RowData;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions of downloaded homeworks.
 */
public class QuestionTable extends BaseTable<QuestionItem> {

    public static final String TABLE_NAME = "HOMEWORK_QUESTION_TABLE";

    public static final String COLUMN_HOMEWORK_ID = "homeworkid";

    public static final String COLUMN_QUESTION_ID = "questionid";

    public static final String COLUMN_CONTENT = "content";

    public QuestionTable(Database db) {
        super(TABLE_NAME, db);
    }

    @Override
    public String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + "_id integer primary key autoincrement,"
                + COLUMN_HOMEWORK_ID + " varchar,"
                + COLUMN_QUESTION_ID + " varchar,"
                + COLUMN_CONTENT + " blob)";
    }

    @Override
    public QuestionItem fromCursor(Cursor cursor) {
        QuestionItem item = RowData.fromBytes(
                cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_CONTENT)), QuestionItem.class);
        // When the blob gives no object, only the two ids come back from their columns.
        if (item == null) {
            item = new QuestionItem();
            item.questionId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_QUESTION_ID));
            item.homeworkId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_HOMEWORK_ID));
        }
        return item;
    }

    @Override
    public ContentValues toContentValues(QuestionItem item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_HOMEWORK_ID, item.homeworkId);
        values.put(COLUMN_QUESTION_ID, item.questionId);
        values.put(COLUMN_CONTENT, RowData.toBytes(item));
        return values;
    }

    /**
     * The homework's questions in the order they were stored; empty when none are.
     */
    public List<QuestionItem> getQuestionByHomeworkId(String homeworkId) {
        // A null result from queryByCase is swapped for a new list, so the caller can iterate
        // without a null check.
        List<QuestionItem> items = queryByCase(COLUMN_HOMEWORK_ID + "=?", new String[]{homeworkId}, "_id");
        return items == null ? new ArrayList<QuestionItem>() : items;
    }

    /**
     * Replaces the homework's stored questions.
     */
    public void insertQuestions(String homeworkId, List<QuestionItem> questions) {
        // Deletes first, so a null list only clears the homework's questions.
        delete(COLUMN_HOMEWORK_ID + "=?", new String[]{homeworkId});
        if (questions == null) {
            return;
        }
        List<QuestionItem> items = new ArrayList<QuestionItem>();
        // Null entries are skipped; for example, [q1, null, q2] stores q1 and then q2 in _id
        // order. homeworkId is written into the caller's own objects, so the stored rows and the
        // given list agree on the homework.
        for (QuestionItem question : questions) {
            if (question != null) {
                question.homeworkId = homeworkId;
                items.add(question);
            }
        }
        insert(items);
    }
}
