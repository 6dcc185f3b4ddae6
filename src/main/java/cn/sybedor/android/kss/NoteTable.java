/*
 * Builds the note table's columns, with lpath and account required, rpath nullable and transtate
 * defaulting to 0, and creates the table on first setup or during an upgrade step.
 */
package cn.sybedor.android.kss;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import cn.sybedor.android.utils.AbstractTableBuilder;
import cn.sybedor.android.utils.DbUtils;

final class NoteTable extends AbstractTableBuilder {

    NoteTable(String tableName) {
        super(tableName);
    }

    @Override
    public void create(Context context, SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("lpath").append(" TEXT  NOT NULL, ");
        sb.append("rpath").append(" TEXT ,");
        sb.append("transtate").append(" INTEGER DEFAULT 0, ");
        sb.append("account").append(" TEXT NOT NULL");
        DbUtils.createTable(db, "note", sb.toString());
    }

    @Override
    public boolean upgrade(SQLiteDatabase db, int oldVer, int newVer) {
        boolean ret = false;
        // The note table was added in version 2
        if (oldVer == 1 && newVer == 2) {
            // create never reads its Context, so null is passed here; only the exact 1-to-2 step
            // creates the table, so an upgrade from 1 to 3 returns false.
            create(null, db);
            ret = true;
        }
        return ret;
    }

}
