/*
 * Defines the kss_file_task table. Each row has a required path, a type defaulting to 1, optional
 * extra text, two time columns defaulting to 0 and a success flag defaulting to 0.
 */
package cn.sybedor.android.kss;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cn.sybedor.android.utils.AbstractTableBuilder;
import cn.sybedor.android.utils.DbUtils;

final class KssFileTaskTable extends AbstractTableBuilder {

	KssFileTaskTable(String tableName) {
		super(tableName);
	}

	@Override
	public void create(Context context, SQLiteDatabase db) {
		StringBuilder columns = new StringBuilder();
		columns.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		columns.append("path").append(" TEXT NOT NULL, ");
		columns.append("type").append(" INTEGER NOT NULL DEFAULT 1, ");
		columns.append("extra").append(" TEXT, ");
		columns.append("update_time").append(" LONG NOT NULL DEFAULT 0, ");
		columns.append("task_time").append(" LONG NOT NULL DEFAULT 0, ");
		// This final column has no trailing comma, so the column list ends cleanly.
		columns.append("success").append(" INTEGER NOT NULL DEFAULT 0");
		
		DbUtils.createTable(db, "kss_file_task", columns.toString());
	}
}
