package com.solsabex.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The open handle of one database file, handed to each table. Every open creates the tables of
 * its DatabaseHelper that are not there yet.
 */
public class Database extends SQLiteOpenHelper {

    private DatabaseHelper owner;

    Database(Context context, String name, int version, DatabaseHelper owner) {
        super(context, name, null, version);
        this.owner = owner;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        owner.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        owner.createTables(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        owner.createTables(db);
    }
}
