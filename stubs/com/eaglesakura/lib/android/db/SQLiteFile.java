// Part of the stand-in for the eaglesakura library: the SQLite file under MultiValueDatabase and TextKeyValueStore.
package com.eaglesakura.lib.android.db;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * One table in an SQLite file, opened or created with its folders and its table. Every DBType opens
 * writable, as getReadableDatabase does.
 */
abstract class SQLiteFile {
    final SQLiteDatabase db;

    SQLiteFile(File file, String createTable, int version) {
        file.getParentFile().mkdirs();
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL(createTable);
        db.setVersion(version);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    /** Ends the transaction and commits it. */
    public void endTransaction() {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void dispose() {
        db.close();
    }
}
