package cn.sybedor.android.kss;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.sybedor.android.utils.AbstractTableBuilder;
import cn.sybedor.android.utils.DbUtils;
import cn.sybedor.android.utils.SchemaBuilder;
import cn.sybedor.android.utils.SqliteHelper;

/**
 * One row of an account's "localInfo" table. Type 0 maps a remote file to a local file with its
 * size, mod time and SHA-1; type 1 is a link from a remote folder to a local directory. A row is
 * keyed by remote and type.
 */
class LocalFile {

    static final SchemaBuilder BUILDER = new AbstractTableBuilder("localInfo") {
        @Override
        public void create(Context context, SQLiteDatabase db) {
            DbUtils.createTable(db, "localInfo", "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "remote TEXT NOT NULL, path TEXT, sha1 TEXT, size LONG DEFAULT 0, "
                    + "modtime LONG DEFAULT 0, type INTEGER NOT NULL DEFAULT 0, "
                    + "UNIQUE (remote, type)");
        }
    };

    private static final String WHERE_KEY = "remote=? AND type=?";

    private String remote;
    private String path;
    private String sha1;
    private long size;
    private long modTime;
    private int type;
    private boolean changed;

    LocalFile() {
    }

    LocalFile(Cursor c) {
        load(c);
    }

    private void load(Cursor c) {
        remote = c.getString(c.getColumnIndexOrThrow("remote"));
        path = c.getString(c.getColumnIndexOrThrow("path"));
        sha1 = c.getString(c.getColumnIndexOrThrow("sha1"));
        size = c.getLong(c.getColumnIndexOrThrow("size"));
        modTime = c.getLong(c.getColumnIndexOrThrow("modtime"));
        type = c.getInt(c.getColumnIndexOrThrow("type"));
        changed = false;
    }

    String getRemote() {
        return remote;
    }

    void setRemote(String remote) {
        changed |= !TextUtils.equals(this.remote, remote);
        this.remote = remote;
    }

    String getPath() {
        return path;
    }

    void setPath(String path) {
        changed |= !TextUtils.equals(this.path, path);
        this.path = path;
    }

    String getSha1() {
        return sha1;
    }

    void setSha1(String sha1) {
        changed |= !TextUtils.equals(this.sha1, sha1);
        this.sha1 = sha1;
    }

    long getSize() {
        return size;
    }

    void setSize(long size) {
        changed |= this.size != size;
        this.size = size;
    }

    long getModTime() {
        return modTime;
    }

    void setModTime(long modTime) {
        changed |= this.modTime != modTime;
        this.modTime = modTime;
    }

    void setType(int type) {
        changed |= this.type != type;
        this.type = type;
    }

    /**
     * True while a value set here differs from the one last loaded or written.
     */
    boolean needCommitChange() {
        return changed;
    }

    /**
     * Writes the row, replacing the stored one with the same remote and type. A failed write
     * leaves the change pending.
     */
    void commitChange(SqliteHelper db) {
        if (!changed) {
            return;
        }
        db.getWritableDatabase().execSQL("INSERT OR REPLACE INTO localInfo (remote, path, sha1, size, modtime, type)"
                + " VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] { remote, path, sha1, size, modTime, type });
        changed = false;
    }

    void delete(SqliteHelper db) {
        db.delete("localInfo", WHERE_KEY, new String[] { remote, String.valueOf(type) });
    }

    /**
     * Loads the stored values of this remote and type. With discardChanges, values set here and
     * not yet committed are replaced too; otherwise a pending change keeps this object as it is.
     */
    void reload(SqliteHelper db, boolean discardChanges) {
        if (changed && !discardChanges) {
            return;
        }
        Cursor c = null;
        try {
            c = db.query("localInfo", null, WHERE_KEY,
                    new String[] { remote, String.valueOf(type) }, null, null, null);
            if (c.moveToFirst()) {
                load(c);
            }
        } finally {
            DbUtils.closeCursor("LocalFile", c);
        }
    }
}
