/*
 * Maps rows of CORRECT_FAILUER_TABLE to Reference objects and back, with the answer ID held in
 * name and the failure message in value. getCreateSql gives the schema, fromCursor reads one row,
 * and toContentValues builds the column values, leaving _id out so the database assigns it.
 */
package com.cyvorio.teacher.base.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.Database;
import com.cyvorio.teacher.base.database.bean.Reference;

public class CorrectFailureTable extends BaseTable<Reference> {
    @Override
    public String getCreateSql() {
        // IF NOT EXISTS leaves an existing table untouched. The name here must match the one
        // passed to super in the constructor.
        return "CREATE TABLE IF NOT EXISTS CORRECT_FAILUER_TABLE(" +
                "_id integer primary key ," +
                "ANSWERID varchar," +//答题ID
                "FAILURECONTENT varchar)";//错误返回信息
    }

    @Override
    public Reference fromCursor(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks this column.
        String answerid = cursor.getString(cursor.getColumnIndexOrThrow("ANSWERID"));
        String failurecontent = cursor.getString(cursor.getColumnIndexOrThrow("FAILURECONTENT"));
        Reference reference = new Reference();
        reference.name = answerid;
        reference.value = failurecontent;
        return reference;
    }

    @Override
    public ContentValues toContentValues(Reference data) {
        ContentValues cv = new ContentValues();
        cv.put("ANSWERID", data.name);
        cv.put("FAILURECONTENT", data.value);
        return cv;
    }

    /**
     * Being protected, this constructor can only be called from this package or from subclasses.
     */
    protected CorrectFailureTable(Database db) {
        super("CORRECT_FAILUER_TABLE", db);
    }
}
