/*
 * Creates the entities table of file and folder metadata, grouped by folder_id. It adds one count
 * column and one preview column per category taken from FileCategory, then seeds two rows: a root
 * entry and a sharebox entry. An upgrade step targeting version 5 adds the power and is_manager
 * columns.
 */
package cn.sybedor.android.kss;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.DbUtils;
import cn.sybedor.android.utils.AbstractTableBuilder;

final class EntitiesTable extends AbstractTableBuilder {

    EntitiesTable(String name) {
        super(name);
    }

    @Override
    public void create(Context context, SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("file_id").append(" TEXT, ");
        sb.append("folder_id").append(" INTEGER NOT NULL, ");
        sb.append("name").append(" TEXT NOT NULL, ");
        sb.append("sha1").append(" TEXT, ");
        sb.append("type").append(" INTEGER NOT NULL DEFAULT 0, ");
        sb.append("size").append(" LONG, ");
        sb.append("create_time").append(" LONG, ");
        sb.append("modify_time").append(" LONG, ");
        sb.append("rev").append(" TEXT, ");
        sb.append("extension").append(" TEXT DEFAULT '', ");
        sb.append("_count").append(" INTEGER DEFAULT 0, ");
        sb.append("file_count").append(" INTEGER DEFAULT 0, ");
        sb.append("power").append(" INTEGER DEFAULT 0, ");
        String[] counts = FileCategory.getInstance().getTypeNames();
        String[] previews = FileCategory.getInstance().getPrePrefixes();
        // Both arrays are walked with the same index, so getPrePrefixes must return at least as
        // many entries as getTypeNames. Each pair adds an INTEGER count column and a TEXT preview
        // column, so two categories give four columns.
        for (int i = 0; i < counts.length; i++) {
            sb.append(counts[i]).append(" INTEGER DEFAULT 0, ");
            sb.append(previews[i]).append(" TEXT, ");
        }
        sb.append("cache_id").append(" INTEGER, ");
        sb.append("is_manager").append(" INTEGER NOT NULL DEFAULT 0, ");
        sb.append("share_state").append(" INTEGER NOT NULL DEFAULT 0, ");

        // extra has no trailing comma and must stay the last column in the definition.
        sb.append("extra").append(" TEXT");
        DbUtils.createTable(db, "entities", sb.toString());
        // Indexes folder_id so that listing one folder's entries does not scan the whole table.
        DbUtils.createIndex(db, "entities", "indexByfolder",
                new StringBuilder().append("folder_id").toString());

        // Seeds the root entry (folder_id 1, empty name) and the sharebox entry (folder_id 2,
        // share_state -1), both with type 0.
        ContentValues values = new ContentValues();
        values.put("folder_id", 1);
        values.put("name", "");
        values.put("type", 0);
        db.insert("entities", null, values);

        values.clear();
        values.put("folder_id", 2);
        values.put("name", "sharebox");
        values.put("type", 0);
        values.put("share_state", -1);
        db.insert("entities", null, values);
    }

    @Override
    public boolean upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a step whose target is exactly version 5 changes the schema; any other step returns
        // false.
        if (oldVersion < newVersion) {
            if (newVersion == 5) {
                DbUtils.addColumn(db, "entities", "power", "INTEGER DEFAULT 0");
                DbUtils.addColumn(db, "entities", "is_manager", "INTEGER NOT NULL DEFAULT 0");
                return true;
            }
        }
        return false;
    }
}
