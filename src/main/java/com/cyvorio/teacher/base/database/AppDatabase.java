/*
 * Sets up the app's database file and registers its tables. The overridden initTables receives the
 * opened Database, keeps it in a field, and builds each table object on that same handle.
 */
package com.cyvorio.teacher.base.database;

import com.solsabex.framework.database.Database;
import com.solsabex.framework.database.DatabaseHelper;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.cyvorio.teacher.base.database.dao.AnswerItemDao;
import com.cyvorio.teacher.base.database.tables.AnswerTable;
import com.cyvorio.teacher.base.database.dao.ScoreTable;
import com.cyvorio.teacher.base.database.dao.SyncTable;

public class AppDatabase extends DatabaseHelper {

    Database database;

    public AppDatabase() {
        // Opens cyvorio.db at schema version 8 through the application-wide context.
        super(BaseApp.getAppContext(), "cyvorio.db", 8);
    }

    @Override
    public void initTables(Database db) {
        // The handle is stored before the tables are built, and every table below is constructed
        // on it.
        database = db;
        // Each table object is registered with its own class as the key.
        addTable(AnswerItemDao.class, new AnswerItemDao(db));

        addTable(AnswerTable.class, new AnswerTable(db));

        addTable(ScoreTable.class, new ScoreTable(db));
        addTable(SyncTable.class, new SyncTable(db));
    }

}
