/*
 * Creates the favorite table, with one row per file_id and account pair kept unique by an index.
 * It also adds two triggers on entities: one deletes a file's favorites before its entity row is
 * deleted, and one rewrites their file_id when the entity's file_id changes.
 */
package cn.sybedor.android.kss;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DbUtils;
import cn.sybedor.android.utils.AbstractTableBuilder;

final class FavoriteTable extends AbstractTableBuilder {
    FavoriteTable(String name) {
        super(name);
    }

    @Override
    public void create(Context context, SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("file_id").append(" TEXT  NOT NULL, ");
        sb.append("account").append(" TEXT NOT NULL");
        DbUtils.createTable(db, "favorite", sb.toString());

        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS favorite_index ON favorite(file_id,account);");

        db.execSQL("CREATE TRIGGER IF NOT EXISTS favorite_delete BEFORE DELETE ON entities FOR EACH ROW BEGIN DELETE FROM favorite WHERE file_id = old.file_id;END;");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS favorite_update UPDATE OF file_id ON entities BEGIN UPDATE favorite SET file_id = new.file_id WHERE file_id = old.file_id;END;");

    }

    @Override
    public boolean upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            if (newVersion == 5) {
                // Upgrading to version 5 builds the whole table through create, passing a null
                // Context, which create never reads.
                create(null, db);
                return true;
            }
        }
        return false;
    }

}
