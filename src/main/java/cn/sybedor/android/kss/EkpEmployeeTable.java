/*
 * Defines the ekp_employee table schema: an autoincrement _id plus text and integer employee
 * columns, joined into one column list for DbUtils.createTable.
 */
package cn.sybedor.android.kss;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cn.sybedor.android.utils.AbstractTableBuilder;
import cn.sybedor.android.utils.DbUtils;

final class EkpEmployeeTable extends AbstractTableBuilder {

	EkpEmployeeTable(String tableName) {
		super(tableName);
	}

	@Override
	public void create(Context context, SQLiteDatabase db) {
		StringBuilder columns = new StringBuilder();
		columns.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        
        columns.append("username").append(" TEXT, ");
        columns.append("userId").append(" TEXT, ");
        columns.append("emailstatus").append(" INTEGER, ");
        columns.append("dept_id").append(" TEXT, ");
        columns.append("nickname").append(" TEXT, ");
        columns.append("addtype").append(" TEXT, ");
        columns.append("email").append(" TEXT, ");
        // The final column has no trailing comma; keep the last entry of the list that way.
        columns.append("mobile").append(" TEXT ");
        
        // Creates the fixed name ekp_employee whatever tableName the constructor received.
        DbUtils.createTable(db, "ekp_employee", columns.toString());
	}

}
