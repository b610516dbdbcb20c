// Stand-in for the eaglesakura library's TextKeyValueStore, written from the app's callers.
package com.eaglesakura.lib.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * A text key to text value table in an SQLite file.
 */
public class TextKeyValueStore extends SQLiteFile {
    private static final String COLUMN_KEY = "_key";

    private static final String COLUMN_VALUE = "_value";

    private final String table;

    public TextKeyValueStore(File file, Context context, String table, DBType type, int version) {
        super(file, "CREATE TABLE IF NOT EXISTS " + table + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, "
                + COLUMN_VALUE + " TEXT)", version);
        this.table = table;
    }

    /** The stored value, never null; its getText() is null when the key is missing. */
    public Data get(String key) {
        return new Data(getOrNull(key));
    }

    /** The stored value, or null when the key is missing. */
    public String getOrNull(String key) {
        Cursor cursor = db.query(table, new String[]{COLUMN_VALUE}, COLUMN_KEY + " = ?",
                new String[]{key}, null, null, null);
        try {
            return cursor.moveToNext() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Stores value under key, replacing any earlier value. */
    public void insertOrUpdate(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, key);
        values.put(COLUMN_VALUE, value);
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static class Data {
        private final String text;

        Data(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
