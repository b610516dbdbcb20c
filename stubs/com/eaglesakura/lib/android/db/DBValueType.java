// Stand-in for the eaglesakura library's DBValueType, written from the app's callers.
package com.eaglesakura.lib.android.db;

/**
 * Type of a column. The constant's name is used as the SQLite column type.
 */
public enum DBValueType {
    Text,
    Integer,
}
