/*
 * Base schema builder bound to one table name: it drops that table if present, and its upgrade
 * returns false, which DatabaseHelper answers by dropping and recreating every table.
 */
package cn.sybedor.android.utils;

import android.database.sqlite.SQLiteDatabase;

public abstract class AbstractTableBuilder implements SchemaBuilder {
    private final String tableName;

    protected AbstractTableBuilder(String name) {
        tableName = name;
    }

    @Override
    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    @Override
    public boolean upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return false;
    }
}
