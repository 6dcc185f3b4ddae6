package cn.sybedor.android.utils;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Inserts rows into one table through a reused compiled statement; insert returns the row id, or
 * -1 when the row was refused.
 */
public class RowInserter extends DatabaseUtils.InsertHelper {

    public RowInserter(SQLiteDatabase db, String table) {
        super(db, table);
    }
}
