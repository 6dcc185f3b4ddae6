/*
 * Creates the folders table, which maps each parent path to an autoincremented fid. It seeds three
 * rows: a null parent, the empty root path and the share root.
 */
package cn.sybedor.android.kss;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DbUtils;
import cn.sybedor.android.utils.AbstractTableBuilder;

final class FoldersTable extends AbstractTableBuilder {

    FoldersTable(String name) {
        super(name);
    }

    @Override
    public void create(Context context, SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("fid").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // parent is UNIQUE, so a second insert of the same path fails, while SQLite still allows
        // several NULL parents.
        sb.append("parent").append(" TEXT UNIQUE");
        DbUtils.createTable(db, "folders", sb.toString());

        // On a fresh table these three inserts receive fids 1, 2 and 3 in order.
        ContentValues values = new ContentValues();
        values.putNull("parent");
        db.insert("folders", null, values);
        values.clear();
        values.put("parent", "");
        db.insert("folders", null, values);
        values.clear();
        values.put("parent", KssFolder.getShareRoot());
        db.insert("folders", null, values);
    }

}
