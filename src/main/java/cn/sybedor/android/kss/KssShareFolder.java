package cn.sybedor.android.kss;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.sybedor.android.utils.AbstractTableBuilder;
import cn.sybedor.android.utils.DbUtils;
import cn.sybedor.android.utils.SchemaBuilder;

/**
 * A folder shared with the account. It shows as /sharebox/space/name, where space is the sharing
 * user's space. Served under authority/share_folder.
 */
public class KssShareFolder {

    static final String CONTENT_NAME = "share_folder";

    static final SchemaBuilder BUILDER = new AbstractTableBuilder(CONTENT_NAME) {
        @Override
        public void create(Context context, SQLiteDatabase db) {
            DbUtils.createTable(db, CONTENT_NAME, "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "s_user_id TEXT NOT NULL, space TEXT NOT NULL, name TEXT NOT NULL, "
                    + "file_id TEXT");
        }
    };

    private KssShareFolder() {
    }

    /**
     * The space segment of a path under the share root: "/sharebox/space/a" gives "space"; a
     * path outside it gives null.
     */
    static String getUserSpace(String path) {
        String collated = FileProvider.collatePath(path);
        String root = KssFolder.getShareRoot() + "/";
        if (!collated.startsWith(root)) {
            return null;
        }
        String rest = collated.substring(root.length());
        int end = rest.indexOf('/');
        return end < 0 ? rest : rest.substring(0, end);
    }
}
