// Stand-in for the eaglesakura library's DBType, written from the app's callers.
package com.eaglesakura.lib.android.db;

/**
 * How a database is opened. Every mode opens the file writable, as Android's
 * getReadableDatabase does, and creates it when absent.
 */
public enum DBType {
    Read,
    Write,
    ReadWrite,
}
