/*
 * Table builder whose create step describes the noteInfo columns and hands that column list to
 * DbUtils to make the table.
 */
package cn.sybedor.android.note;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.AbstractTableBuilder;
import cn.sybedor.android.utils.DbUtils;

final class NoteDatabaseHelper extends AbstractTableBuilder
  {
    NoteDatabaseHelper(String name)
    {
      super(name);
    }

    @Override
    public void create(Context context, SQLiteDatabase db)
    {
    	StringBuilder sql = new StringBuilder();
		sql.append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append("lpath").append(" TEXT, ");
		sql.append("rpath").append(" TEXT, ");
		sql.append("uploaded")
				.append(" INTEGER DEFAULT 0, ");
		// The last column has no trailing comma, so the joined text is a complete column list.
		sql.append("upload_time").append(" LONG ");
		
        DbUtils.createTable(db, "noteInfo", sql.toString());
    }
  }
