package cn.sybedor.android.utils;

import android.content.Context;
import android.database.Cursor;

import java.io.File;

/**
 * A DatabaseHelper whose database is the given file, wherever it lies.
 */
public class SqliteHelper extends DatabaseHelper {

    /**
     * writeAheadLogging turns on SQLite's write-ahead log for the database.
     */
    public SqliteHelper(Context context, File dbFile, int version, boolean writeAheadLogging,
            SchemaBuilder... builders) {
        super(context, dbFile.getAbsolutePath(), version, builders);
        setWriteAheadLoggingEnabled(writeAheadLogging);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy,
                having, orderBy);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        getWritableDatabase().execSQL(sql);
    }
}
