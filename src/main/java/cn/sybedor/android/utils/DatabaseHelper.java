/*
 * Opens a versioned SQLite database whose schema comes from the supplied builders, each asked to
 * create its part on first open. On upgrade the builders are tried in order inside one
 * transaction. Unless every one reports success, all their tables are dropped and recreated,
 * discarding old data.
 */
package cn.sybedor.android.utils;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sybedor.log.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String LOG_TAG = "DatabaseHelper";

    private final Context mContext;
    private final int mDbVersion;
    private final SchemaBuilder[] mBuilders;

    public DatabaseHelper(Context context, String dbName, int dbVersion,
            SchemaBuilder... builders) {
        super(context, dbName, null, dbVersion);
        mContext = context;
        mDbVersion = dbVersion;
        mBuilders = builders;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (mBuilders != null) {
            for (SchemaBuilder builder: mBuilders) {
                builder.create(mContext, db);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < mDbVersion) {
			db.beginTransaction();
			try {
				boolean ok = true;
				for (SchemaBuilder builder : mBuilders) {
					// After the first builder returns false, later builders are skipped.
					if (ok) {
						ok = builder.upgrade(db, oldVersion, newVersion);
					}
				}
				if (ok) {
					oldVersion = mDbVersion;
				}
				// Committed even when a builder failed, since the drop and recreate below follows;
				// an SQLException bypasses this, rolling back and leaving oldVersion unchanged.
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				Logger.errorWithThrowable(LOG_TAG, "Update DB failed.", e);
			} finally {
				db.endTransaction();
			}
		}

		// Runs outside the transaction above.
		if (oldVersion != mDbVersion && mBuilders != null) {
			Logger.warn(LOG_TAG, "Destroying all old data.");
			for (SchemaBuilder builder: mBuilders) {
				builder.dropTable(db);
			}
			onCreate(db);
		}
	}
}
