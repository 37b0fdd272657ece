/*
 * Keeps one JSON answer per URL in the "cache" table, with the time it was stored, and hands it
 * back while it is young enough. putCache stamps the current time and deletes any row for the URL
 * before inserting, so repeated puts replace the row rather than pile up. getCache fetches the row
 * through querySingleByCase and applies the age limit. fromCursor and toContentValues translate
 * between CacheItem fields and columns for the BaseTable reads and writes.
 */
package com.solsabex.framework.network.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvorio.teacher.base.database.CyvorioDataBase;
import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.Database;

/**
 * Stored API answers by request url, for ApiRequest.get with a cache argument.
 */
public class CacheTable extends BaseTable<CacheTable.CacheItem> {

    public static final String TABLE_NAME = "cache";
    public static final String COLUMN_URL = "key";
    public static final String COLUMN_JSON = "data";
    public static final String COLUMN_TIME = "enter_time";

    public static class CacheItem {
        public String url;
        public String json;
        public long time;
        public long validTime;
    }

    public CacheTable(Database db) {
        super(TABLE_NAME, db);
    }

    @Override
    public String getCreateSql() {
        return CyvorioDataBase.getCacheTable();
    }

    @Override
    public CacheItem fromCursor(Cursor cursor) {
        CacheItem item = new CacheItem();
        item.url = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_URL));
        item.json = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_JSON));
        item.time = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIME));
        return item;
    }

    @Override
    public ContentValues toContentValues(CacheItem item) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_URL, item.url);
        cv.put(COLUMN_JSON, item.json);
        cv.put(COLUMN_TIME, item.time);
        // The last-used time starts out equal to the entry time; valid_time takes validTime, which
        // putCache leaves at 0.
        cv.put("last_used_time", item.time);
        cv.put("valid_time", item.validTime);
        return cv;
    }

    /**
     * The stored answer for url, or null when there is none or it is older than maxAgeMillis
     * (0 or less: any age).
     */
    public String getCache(String url, long maxAgeMillis) {
        CacheItem item = querySingleByCase(COLUMN_URL + "=?", new String[]{url}, null);
        if (item == null) {
            return null;
        }
        // Only rows strictly older than the limit are dropped: with maxAgeMillis 60000, a row
        // stored 90000 ms ago gives null, while one stored exactly 60000 ms ago is still returned.
        if (maxAgeMillis > 0 && System.currentTimeMillis() - item.time > maxAgeMillis) {
            return null;
        }
        return item.json;
    }

    public void putCache(String url, String json) {
        CacheItem item = new CacheItem();
        item.url = url;
        item.json = json;
        item.time = System.currentTimeMillis();
        delete(COLUMN_URL + "=?", new String[]{url});
        insert(item);
    }
}
