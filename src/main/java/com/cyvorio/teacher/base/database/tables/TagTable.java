/*
 * Maps tag rows in a SQLite table to OnlineTagInfo objects and back, using the same six columns in
 * both directions through the BaseTable overrides. Each row links one tag to a homework, question
 * and answer id. saveOrUpdate checks for an existing row by tag id before writing. coverByAnswerId
 * replaces one answer's tags. findAllByQuestionId groups a question's rows by tag id to count how
 * often each tag was applied.
 */
package com.cyvorio.teacher.base.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvorio.teacher.base.bean.OnlineTagInfo;
import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class TagTable extends BaseTable<OnlineTagInfo> {

    public static final String TABLE_NAME = "TAG_TABLE";

    public static final String COLUMN_TAG_ID = "tag_id";

    public static final String COLUMN_TAG_TYPE = "type";

    public static final String COLUMN_TAG_CONTENT = "content";

    public static final String COLUMN_ANSWER_ID = "answer_id";

    public static final String COLUMN_QUESTION_ID = "question_id";

    public static final String COLUMN_HOMEWORK_ID = "homework_id";

    public TagTable(SQLiteOpenHelper sqlHelper) {
        super(TABLE_NAME, sqlHelper);
    }

    @Override
    public OnlineTagInfo fromCursor(Cursor cursor) {
        OnlineTagInfo tagItem = new OnlineTagInfo();
        // getColumnIndexOrThrow throws if a column is missing, so any cursor passed here must
        // select all six columns, as the query in findAllByQuestionId does.
        tagItem.mTagId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TAG_ID));
        // The type is stored and read as an integer, unlike the string ids.
        tagItem.mTagType = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TAG_TYPE));
        tagItem.mContent = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TAG_CONTENT));
        tagItem.mAnswerId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ANSWER_ID));
        tagItem.mQuestionId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_QUESTION_ID));
        tagItem.mHomeworkId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_HOMEWORK_ID));
        return tagItem;
    }

    @Override
    public ContentValues toContentValues(OnlineTagInfo item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_TAG_ID, item.mTagId);
        contentValues.put(COLUMN_TAG_TYPE, item.mTagType);
        contentValues.put(COLUMN_TAG_CONTENT, item.mContent);
        contentValues.put(COLUMN_ANSWER_ID, item.mAnswerId);
        contentValues.put(COLUMN_QUESTION_ID, item.mQuestionId);
        contentValues.put(COLUMN_HOMEWORK_ID, item.mHomeworkId);
        return contentValues;
    }

    /**
     * 保存或更新标签（以标签唯一Id为准）
     */
    public OnlineTagInfo saveOrUpdate(OnlineTagInfo tag) {
        String selections = TagTable.COLUMN_TAG_ID + "=?";
        String[] selectionArgs = {tag.mTagId};
        // The stored row only decides between update and insert; the argument itself is what gets
        // written and returned.
        OnlineTagInfo currTag = querySingleByCase(selections, selectionArgs, null);
        if (currTag != null) {
            update(tag, selections, selectionArgs);
        } else {
            insert(tag);
        }
        return tag;
    }

    /**
     * 把回答了同一个问题的答案下所有标签全部删掉，然后重新插入
     */
    public void coverByAnswerId(String homeworkId, String questionId, String answerId, List<OnlineTagInfo> tags) {
        // All three ids must match, so tags saved for other answers to the same question are left
        // alone.
        String selections = TagTable.COLUMN_HOMEWORK_ID + "=? AND " + TagTable.COLUMN_QUESTION_ID + "=? AND " + TagTable.COLUMN_ANSWER_ID + "=?";
        String[] selectionArgs = {homeworkId, questionId, answerId};
        // Deleting before inserting keeps the new list from being added on top of the old tags for
        // this answer.
        delete(selections, selectionArgs);
        insert(tags);
    }

    /**
     * 查询某个问题下指定类型的所有标签，按被标记次数降序
     */
    public List<OnlineTagInfo> findAllByQuestionId(String homeworkId, String questionId, int type) {
        Cursor cursor = null;
        // SQLite names an expression column by its text, so the same string serves as select
        // column, sort key and cursor column name.
        String countColumn = "count(" + TagTable.COLUMN_TAG_ID + ")";
        String[] columns = new String[]{
                TagTable.COLUMN_TAG_ID,
                TagTable.COLUMN_TAG_TYPE,
                TagTable.COLUMN_TAG_CONTENT,
                TagTable.COLUMN_ANSWER_ID,
                TagTable.COLUMN_QUESTION_ID,
                TagTable.COLUMN_HOMEWORK_ID,
                countColumn};
        String selection = TagTable.COLUMN_HOMEWORK_ID + "=? AND " + TagTable.COLUMN_QUESTION_ID + "=? AND " + TagTable.COLUMN_TAG_TYPE + "=?";
        // Selection arguments are strings, so a type of 2 is bound as "2".
        String[] selectionArgs = {homeworkId, questionId, type + ""};
        List<OnlineTagInfo> resultList = null;
        try {
            SQLiteDatabase db = getDatabase();
            if (db == null) {
                return null;
            }

            // The list is created before the query, so a query failure returns the rows read so
            // far rather than null; null means only that no database was available.
            resultList = new ArrayList<>();
            cursor = db.query(getTableName(), columns, selection,
                    selectionArgs, TagTable.COLUMN_TAG_ID, null, countColumn + " desc");
            while (cursor.moveToNext()) {
                OnlineTagInfo item = fromCursor(cursor);
                item.mTaggedNum = cursor.getInt(cursor.getColumnIndexOrThrow(countColumn));
                resultList.add(item);
            }
        } catch (Exception e) {
            Logger.error(getTableName(), "", e);
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultList;
    }
}
