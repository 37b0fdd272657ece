/*
 * Checks the URL-keyed cache table. It installs a helper whose initTables does nothing, stores two
 * bodies for one URL and one for another, and expects only the newer body for the repeated URL.
 * Deleting by URL removes only that URL's row.
 */
package com.solsabex.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solsabex.framework.network.cache.CacheTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.cyvorio.wb.framework.utils.BaseApp.class)
public class CacheTableTest {

    @Test
    public void storedAnswerIsReplacedReadAndDeletedByUrl() {
        DataBaseManager.getInstance().setDatabaseHelper(new DatabaseHelper(RuntimeEnvironment.getApplication(), "test.db", 1) {
            @Override
            public void initTables(Database db) {
            }
        });
        CacheTable table = DataBaseManager.getInstance().getTable(CacheTable.class);
        table.putCache("http://h/a?", "{\"code\":\"1\"}");
        // Second put for the same URL; the assertions show it replaces the first, so three puts
        // leave 2 rows.
        table.putCache("http://h/a?", "{\"code\":\"0\"}");
        table.putCache("http://h/b?", "{}");

        assertEquals("{\"code\":\"0\"}", table.getCache("http://h/a?", 0));
        assertEquals(2, table.queryAll().size());
        // The selection matches COLUMN_URL against the bound URL, so the /b row survives and the
        // count drops from 2 to 1.
        table.delete(CacheTable.COLUMN_URL + "=?", new String[]{"http://h/a?"});
        assertNull(table.getCache("http://h/a?", 0));
        assertEquals(1, table.queryAll().size());
    }
}
