package cn.sybedor.android.kss;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.AbstractTableBuilder;
import cn.sybedor.android.utils.DbUtils;
import cn.sybedor.android.utils.SchemaBuilder;

import java.util.HashSet;
import java.util.Set;

/**
 * A user who shares folders with the account: "s_user_id" is the user's id and "name" the space
 * under the share root where the folders appear. Served under authority/share_user.
 */
public class KssShareUser extends AbsData {

    static final String CONTENT_NAME = "share_user";

    static final SchemaBuilder BUILDER = new AbstractTableBuilder(CONTENT_NAME) {
        @Override
        public void create(Context context, SQLiteDatabase db) {
            DbUtils.createTable(db, CONTENT_NAME, "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "s_user_id TEXT NOT NULL, name TEXT NOT NULL");
        }
    };

    private static final Set COLUMNS_STR = new HashSet();
    private static final Set COLUMNS_INT = new HashSet();
    private static final Set COLUMNS_EMPTY = new HashSet();

    static {
        COLUMNS_INT.add("_id");
        COLUMNS_STR.add("s_user_id");
        COLUMNS_STR.add("name");
    }

    private static Uri sContentUri;

    public static Uri getContentUri() {
        if (sContentUri == null) {
            sContentUri = Uri.withAppendedPath(EkpKssProvider.getAuthorityUri(), CONTENT_NAME);
        }
        return sContentUri;
    }

    KssShareUser(Cursor c) {
        super(c, true, COLUMNS_STR, COLUMNS_INT, COLUMNS_EMPTY, COLUMNS_EMPTY);
    }

    @Override
    protected Uri getBaseUri() {
        return getContentUri();
    }

    /**
     * All share users, in the order they were stored.
     */
    static ShareUserMap getMap(ContentResolver cr) {
        ShareUserMap map = new ShareUserMap();
        Cursor c = cr.query(getContentUri(), null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                map.add(new KssShareUser(c));
            }
        } finally {
            c.close();
        }
        return map;
    }
}
