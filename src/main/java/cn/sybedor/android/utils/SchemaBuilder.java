package cn.sybedor.android.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates, upgrades and drops one part of a database's schema for DatabaseHelper.
 */
public interface SchemaBuilder {
    void create(Context context, SQLiteDatabase db);

    void dropTable(SQLiteDatabase db);

    /**
     * False when this builder cannot upgrade in place; DatabaseHelper then recreates everything.
     */
    boolean upgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
