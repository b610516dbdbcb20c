// Stand-in for the eaglesakura library's MultiValueDatabase, written from the app's callers.
package com.eaglesakura.lib.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One SQLite table with a text primary key and the columns of a ValueList.
 */
public class MultiValueDatabase extends SQLiteFile {
    private final ValueList valueList;

    public MultiValueDatabase(Context context, File file, DBType type, ValueList valueList) {
        super(file, createTable(valueList), valueList.version);
        this.valueList = valueList;
    }

    private static String createTable(ValueList valueList) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(valueList.table)
                .append(" (").append(valueList.primary.name).append(' ').append(valueList.primary.type.name())
                .append(" PRIMARY KEY");
        for (Column column : valueList.columns) {
            sql.append(", ").append(column.name).append(' ').append(column.type.name());
        }
        return sql.append(')').toString();
    }

    /** Rows whose keyCol compares with value, all columns. */
    public List<Data> list(String keyCol, String value) {
        return list(keyCol, value, SelectionType.Equal, null);
    }

    /** Rows whose keyCol compares with value; columns null means all. Never null. */
    public List<Data> list(String keyCol, String value, SelectionType selection, String[] columns) {
        Cursor cursor = db.query(valueList.table, columns, keyCol + " " + selection.operator + " ?",
                new String[]{value}, null, null, null);
        try {
            List<Data> result = new ArrayList<Data>();
            while (cursor.moveToNext()) {
                result.add(new Data(cursor));
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    /** The row with the largest col, or null when the table is empty. */
    public Data maxData(String col, String[] columns) {
        Cursor cursor = db.query(valueList.table, columns, null, null, null, null, col + " DESC", "1");
        try {
            return cursor.moveToNext() ? new Data(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts the row when its primary key is absent, else updates only the given columns.
     */
    public void insertOrUpdate(Map<String, Object> values) {
        ContentValues contentValues = new ContentValues();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            contentValues.putObject(entry.getKey(), entry.getValue());
        }
        String key = String.valueOf(values.get(valueList.primary.name));
        if (db.update(valueList.table, contentValues, valueList.primary.name + " = ?", new String[]{key}) == 0) {
            db.insert(valueList.table, null, contentValues);
        }
    }

    public static class Column {
        final DBValueType type;

        final String name;

        public Column(DBValueType type, String name) {
            this.type = type;
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Table name, version, primary key and other columns of a MultiValueDatabase.
     */
    public static class ValueList {
        final String table;

        final List<Column> columns = new ArrayList<Column>();

        int version = 1;

        Column primary;

        public ValueList(String table) {
            this.table = table;
        }

        public void setDbVersion(int version) {
            this.version = version;
        }

        public void setPrimary(Column primary) {
            this.primary = primary;
        }

        public void addColmn(Column column) {
            columns.add(column);
        }
    }

    public enum SelectionType {
        Equal("="),
        NotEqual("<>");

        final String operator;

        SelectionType(String operator) {
            this.operator = operator;
        }
    }

    /**
     * One row read from a cursor, keyed by column name.
     */
    public static class Data {
        private final Map<String, Object> values = new HashMap<String, Object>();

        Data(Cursor cursor) {
            for (int i = 0; i < cursor.getColumnCount(); ++i) {
                Object value;
                if (cursor.isNull(i)) {
                    value = null;
                } else if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                    value = cursor.getLong(i);
                } else {
                    value = cursor.getString(i);
                }
                values.put(cursor.getColumnName(i), value);
            }
        }

        public String getText(String col, String def) {
            Object value = values.get(col);
            return value == null ? def : value.toString();
        }

        public long getLong(String col, long def) {
            Object value = values.get(col);
            return value == null ? def : ((Number) value).longValue();
        }

        public int getInteger(String col, int def) {
            Object value = values.get(col);
            return value == null ? def : ((Number) value).intValue();
        }
    }
}
