/*
 * Builds and opens the app's local SQLite database through SQLiteOpenHelper, which calls onCreate
 * on a first open and onUpgrade when the stored version is lower than DATABASE_VERSION. onCreate
 * runs one CREATE TABLE statement per table, in the order the static builders are listed, and
 * onUpgrade hands both versions to doUpdate, which patches the user table. The builders are public
 * and static, so callers can get the SQL text without an open helper.
 */
package com.cyvorio.teacher.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens cyvorio.db. A schema change needs a higher DATABASE_VERSION and a matching step in
 * doUpdate, because the create statements never alter existing tables.
 */
public class CyvorioDataBase extends SQLiteOpenHelper {

    public final static String DATABASE_NAME = "cyvorio.db";

    /**
     * This number is stored inside the database file, and raising it makes the next open call
     * onUpgrade with the old and new numbers.
     */
    public final static int DATABASE_VERSION = 2;

    Context mContext;

    public CyvorioDataBase(Context context) {
        // A null factory gives the default cursor type. The file is not opened here but on the
        // first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install at version 2 gets HOME_USER_TABLE with its GRADE column already present,
        // so no upgrade step runs for it.
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        doUpdate(db, oldVersion, newVersion);
    }

    /**
     * Runs each statement in list order and skips null or empty entries. All six builders return
     * non-empty SQL, so six tables are made.
     */
    private void createTable(SQLiteDatabase db) {
        List<String> sqls = getCreateSql();
        if (sqls != null && sqls.size() > 0) {
            for (int i = 0; i < sqls.size(); i++) {
                String sql = sqls.get(i);
                if (!TextUtils.isEmpty(sql)) {
                    db.execSQL(sql);
                }
            }
        }
    }

    private List<String> getCreateSql() {
        List<String> sqls = new ArrayList<String>();
        sqls.add(getCacheTable());
        sqls.add(getUserTable());
        sqls.add(getClassInfoTable());
        sqls.add(getQuestionTable());
        sqls.add(getAnswerTable());
        sqls.add(getCorrectFailureTable());
        return sqls;
    }

    public static String getCorrectFailureTable() {
        StringBuilder table = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        table.append("CORRECT_FAILUER_TABLE");
        table.append("(");
        // As an integer primary key, _id is filled by SQLite from the rowid when an insert leaves
        // it out, and the other builders follow the same rule.
        table.append("_id integer primary key ,");
        table.append("ANSWERID varchar,");
        table.append("FAILURECONTENT varchar");
        table.append(")");
        return table.toString();
    }

    public static String getAnswerTable() {
        StringBuilder table = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        table.append("answer");
        table.append("(");
        table.append("_id integer primary key ,");
        table.append("answerid varchar,");
        table.append("userid varchar,");
        table.append("studentid varchar,");
        table.append("studentname varchar,");
        table.append("headphoto varchar,");
        table.append("spendtime varchar,");
        table.append("iscorrect varchar,");
        table.append("iscommit varchar,");
        table.append("addtime varchar,");
        table.append("picture varchar,");
        table.append("answer varchar,");
        table.append("serverid varchar,");
        table.append("correctpic varchar,");
        table.append("correctstate varchar,");
        table.append("ispraise varchar,");
        table.append("issuggest varchar,");
        table.append("answertxt varchar,");
        table.append("isright varchar,");
        table.append("homeworkid varchar,");
        table.append("questionid varchar,");
        table.append("iscached varchar,");
        table.append("uploadmark varchar,");
        table.append("answertype varchar,");
        table.append("question varchar,");
        table.append("answerexpain varchar");
        table.append(")");

        return table.toString();
    }


    public static String getQuestionTable() {

        StringBuilder table = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        table.append("question");
        table.append("(");
        table.append("_id integer primary key ,");
        table.append("questiontype integer,");
        // The unique constraint makes a second insert with the same questionid fail unless the
        // insert names a conflict policy such as replace.
        table.append("questionid varchar unique,");
        table.append("homeworkid varchar,");
        table.append("questionIndex varchar,");
        table.append("content varchar,");
        // rightrate has real affinity, while the varchar columns here are treated by SQLite as
        // text.
        table.append("rightrate real,");
        table.append("isCollect integer,");
        table.append("explainAnswer varchar,");
        table.append("kownledge varchar,");
        table.append("rightAnser varchar,");
        table.append("section varchar,");
        table.append("parentid varchar");

        table.append(")");
        return table.toString();
    }


    /**
     * 首页课班级数据
     */
    public static String getClassInfoTable() {
        StringBuilder table = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        table.append("HOME_CLASS_TABLE");
        table.append("(");
        table.append("_id integer primary key ,");
        table.append("classid varchar,");
        table.append("classcode varchar,");
        table.append("subject varchar,");
        table.append("courseid varchar,");
        table.append("studentNum varchar,");
        table.append("state integer,");
        table.append("groupId varchar,");
        table.append("grade varchar,");
        table.append("createTime varchar,");
        table.append("classname varchar");
        table.append(")");
        return table.toString();
    }

    /**
     * 用户数据
     */
    public static String getUserTable() {
        StringBuilder table = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        table.append("HOME_USER_TABLE");
        table.append("(");
        table.append("_id integer primary key ,");
        table.append("USERID varchar,");
        table.append("LOGINNAME varchar,");
        table.append("SUBJECT varchar,");
        table.append("SUBJECTCODE varchar,");
        table.append("TOKEN varchar,");
        table.append("USERNAME varchar,");
        table.append("SCHOOL varchar,");
        table.append("HEADPHOTO varchar,");
        table.append("PASSWORD varchar,");
        table.append("BIRTHDAY varchar,");
        table.append("GRADE varchar,");
        table.append("SEX varchar");
        table.append(")");
        return table.toString();
    }

    /**
     * 缓存数据
     */
    public static String getCacheTable() {
        StringBuilder table = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        table.append("cache ");
        table.append("(");
        // With AUTOINCREMENT, ids are not reused after rows are deleted, unlike the plain integer
        // keys of the other tables.
        table.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        // A non-null key can appear only once. SQLite's unique constraint still allows several
        // rows with a null key.
        table.append("key TEXT UNIQUE,");
        table.append("data TEXT NOT NULL,");
        // These NOT NULL integer columns make an insert fail if data or any of the three times is
        // missing.
        table.append("enter_time INTEGER NOT NULL,");
        table.append("last_used_time INTEGER NOT NULL,");
        table.append("valid_time INTEGER NOT NULL");
        table.append("); ");
        return table.toString();
    }

    /**
     * 更新用户数据
     *
     * @param version
     */
    private void updateUserTable(SQLiteDatabase db, int oldversion, int version) {
        // The check reads only the target version, so any upgrade ending at 2 adds GRADE. Rows
        // that already exist get null in the new column.
        if (version == 2) {
            db.execSQL("ALTER TABLE HOME_USER_TABLE ADD GRADE TEXT");
        }
    }

    /**
     * Receives both versions from onUpgrade and currently passes them only to updateUserTable.
     */
    private void doUpdate(SQLiteDatabase db, int oldversion, int newversion) {
        updateUserTable(db, oldversion, newversion);
    }
}
