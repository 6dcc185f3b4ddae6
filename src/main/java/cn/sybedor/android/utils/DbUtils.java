package cn.sybedor.android.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sybedor.log.Logger;

/**
 * Schema statements and selection helpers for SQLite tables.
 */
public class DbUtils {

    /**
     * columns is the column list as written inside CREATE TABLE's parentheses.
     */
    public static void createTable(SQLiteDatabase db, String table, String columns) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
    }

    public static void createIndex(SQLiteDatabase db, String table, String index, String columns) {
        db.execSQL("CREATE INDEX IF NOT EXISTS " + index + " ON " + table + " (" + columns + ")");
    }

    /**
     * type is the column's definition after its name, e.g. "INTEGER DEFAULT 0".
     */
    public static void addColumn(SQLiteDatabase db, String table, String column, String type) {
        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
    }

    /**
     * "a=? AND b=? ..." for the columns, in order.
     */
    public static String buildWhere(String[] columns) {
        String where = null;
        for (String column : columns) {
            where = where == null ? SelectionUtils.equalsArg(column)
                    : where + " AND " + SelectionUtils.equalsArg(column);
        }
        return where;
    }

    public static String concatWhere(String a, String b) {
        return SelectionUtils.and(a, b);
    }

    /**
     * Closes a cursor that may be null; a failure is only logged under tag.
     */
    public static void closeCursor(String tag, Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                Logger.warnWithThrowableLevel(tag, "Failed close cursor.", e);
            }
        }
    }
}
