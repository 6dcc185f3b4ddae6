/*
 * Defines the SQLite schema of the ekp_department table. create builds a comma-separated column
 * list, starting with an autoincrement _id key, and passes it to DbUtils.createTable.
 */
package cn.sybedor.android.kss;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cn.sybedor.android.utils.AbstractTableBuilder;
import cn.sybedor.android.utils.DbUtils;

final class EkpDepartmentTable extends AbstractTableBuilder {

	EkpDepartmentTable(String tableName) {
		super(tableName);
	}

	@Override
	public void create(Context context, SQLiteDatabase db) {
		StringBuilder columns = new StringBuilder();
        columns.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        
        columns.append("name").append(" TEXT, ");
        columns.append("domain_id").append(" TEXT, ");
        columns.append("id").append(" TEXT, ");
        columns.append("user_id").append(" TEXT, ");
        columns.append("p_dept_id").append(" TEXT, ");
        columns.append("parent_path").append(" TEXT, ");
        columns.append("ctime").append(" TEXT, ");
        columns.append("mtime").append(" TEXT, ");
        columns.append("discard").append(" INTEGER, ");
        columns.append("domain_manage").append(" INTEGER, ");
        columns.append("desc").append(" TEXT, ");
        columns.append("dtype").append(" INTEGER, ");
        // This last column has no trailing comma; a column added after it needs one here.
        columns.append("count").append(" INTEGER ");
        
        // The table name is fixed here, so the tableName given to the constructor does not choose
        // which table is created.
        DbUtils.createTable(db, "ekp_department", columns.toString());
	}
}
