package com.cyvorio.teacher.base.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CyvorioDataBaseTest {

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                if (column.equals(c.getString(c.getColumnIndex("name")))) {
                    return true;
                }
            }
            return false;
        } finally {
            c.close();
        }
    }

    @Test
    public void freshInstallCreatesEveryTableWithTheCurrentSchema() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new CyvorioDataBase(context).getWritableDatabase();
        for (String table : new String[]{"cache", "HOME_USER_TABLE", "HOME_CLASS_TABLE", "question", "answer", "CORRECT_FAILUER_TABLE"}) {
            Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
            c.moveToFirst();
            assertEquals(table, 1, c.getInt(0));
            c.close();
        }
        assertTrue(hasColumn(db, "HOME_USER_TABLE", "GRADE"));
    }

    @Test
    public void upgradeFromVersionOneAddsTheGradeColumn() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = context.openOrCreateDatabase(CyvorioDataBase.DATABASE_NAME, 0, null);
        old.execSQL("CREATE TABLE HOME_USER_TABLE(_id integer primary key, USERID varchar)");
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new CyvorioDataBase(context).getWritableDatabase();
        assertEquals(2, db.getVersion());
        assertTrue(hasColumn(db, "HOME_USER_TABLE", "GRADE"));
    }
}
