/*
 * Defines the ekp_groupinfo table and its single upgrade step. create builds the full current
 * schema, including creator_id, and upgrade adds that column to databases created before it
 * existed.
 */
package cn.sybedor.android.kss;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cn.sybedor.android.utils.AbstractTableBuilder;
import cn.sybedor.android.utils.DbUtils;

final class EkpGroupInfoTable extends AbstractTableBuilder {

	EkpGroupInfoTable(String tableName) {
		super(tableName);
	}

	@Override
	public void create(Context context, SQLiteDatabase db) {
		StringBuilder columns = new StringBuilder();
		columns.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        columns.append("name").append(" TEXT, ");
        
        columns.append("group_id").append(" TEXT, ");
        columns.append("desc").append(" TEXT, ");
        columns.append("folder_path").append(" TEXT, ");
        columns.append("personal").append(" INTEGER, ");
        columns.append("manage").append(" INTEGER, ");
        columns.append("customized").append(" INTEGER, ");
        columns.append("discard").append(" INTEGER, ");
        // upgrade adds this same column for version 2, so create and upgrade must agree on its
        // type.
        columns.append("creator_id").append(" LONG, ");
        columns.append("power").append(" INTEGER ");
        
        DbUtils.createTable(db, "ekp_groupinfo", columns.toString());
	}
	
	/**
	 * Returns true only when it changed the schema. For example, oldv 1 to newv 2 adds creator_id,
	 * while 1 to 3 or 2 to 2 does nothing and returns false.
	 */
	@Override
	public boolean upgrade(SQLiteDatabase db, int oldv, int newv) {
		boolean ret = false;
		if (oldv < newv) {
			if (newv == 2) {
				DbUtils.addColumn(db, "ekp_groupinfo", "creator_id", "LONG");
				ret = true;
			}
		}
		return ret;
	}
}
