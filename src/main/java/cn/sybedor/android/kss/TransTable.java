package cn.sybedor.android.kss;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.AbstractTableBuilder;
import cn.sybedor.android.utils.DbUtils;

/**
 * Schema of the transfer table: one column per TransItem field. Flags are kept as 0/1 integers,
 * and conflict_path holds an int hash.
 */
final class TransTable extends AbstractTableBuilder {

    private final String mTable;

    TransTable(String tableName) {
        super(tableName);
        mTable = tableName;
    }

    @Override
    public void create(Context context, SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(TransItem.TASK_TYPE).append(" INTEGER NOT NULL DEFAULT 0, ");
        sb.append(TransItem.FILE_ID).append(" TEXT, ");
        sb.append(TransItem.FILE_NAME).append(" TEXT, ");
        sb.append(TransItem.SIZE).append(" LONG DEFAULT 0, ");
        sb.append(TransItem.CURSIZE).append(" LONG DEFAULT 0, ");
        sb.append(TransItem.SPEED).append(" INTEGER DEFAULT 0, ");
        sb.append(TransItem.REMOTE_PATH).append(" TEXT, ");
        sb.append(TransItem.LOCAL_PATH).append(" TEXT, ");
        sb.append(TransItem.TEMP_PATH).append(" TEXT, ");
        sb.append(TransItem.STATUS).append(" INTEGER NOT NULL DEFAULT ")
                .append(TransItem.STATUS_WAITING).append(", ");
        sb.append(TransItem.FAIL_REASON).append(" INTEGER DEFAULT 0, ");
        sb.append(TransItem.IDENTIFY_ID).append(" INTEGER DEFAULT 0, ");
        sb.append(TransItem.ACCOUNT).append(" TEXT, ");
        sb.append(TransItem.CONFLICT_PATH).append(" INTEGER DEFAULT 0, ");
        sb.append(TransItem.SHA1).append(" TEXT, ");
        sb.append(TransItem.DIRECT_TASK).append(" INTEGER DEFAULT 0, ");
        sb.append(TransItem.IS_RUNNING).append(" INTEGER DEFAULT 0, ");
        sb.append(TransItem.FINISHED_TIME).append(" LONG DEFAULT 0");
        DbUtils.createTable(db, mTable, sb.toString());
    }
}
