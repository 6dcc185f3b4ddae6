package cn.sybedor.android.kss;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.SparseArray;

import cn.sybedor.android.utils.DatabaseHelper;
import cn.sybedor.android.utils.DbUtils;
import cn.sybedor.android.utils.SchemaBuilder;

/**
 * Serves one table, in a database of its own, under authority/NAME and authority/NAME/#. The row
 * class names the table: its static CONTENT_NAME is the table and path name, its static BUILDER
 * the schema.
 */
class SimpleSubProvider extends KssBaseProvider {

    private final String mTable;
    private final SchemaBuilder mBuilder;
    private DatabaseHelper mOpenHelper;
    private int mMatch;

    SimpleSubProvider(EkpKssProvider provider, String authority, Class rowClass) {
        super(provider, authority);
        try {
            mTable = (String) rowClass.getDeclaredField("CONTENT_NAME").get(null);
            mBuilder = (SchemaBuilder) rowClass.getDeclaredField("BUILDER").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(rowClass + " has no CONTENT_NAME or BUILDER", e);
        }
    }

    @Override
    protected int registerMatch(UriMatcher matcher, int code) {
        mMatch = code;
        matcher.addURI(mAuthority, mTable, code);
        matcher.addURI(mAuthority, mTable + "/#", code + 1);
        return 2;
    }

    @Override
    protected void registerSQLiteOpenHelper(SparseArray list) {
        if (mOpenHelper == null) {
            mOpenHelper = new DatabaseHelper(mContext, mTable + ".db", 1, mBuilder);
        }
        list.put(mMatch, mOpenHelper);
        list.put(mMatch + 1, mOpenHelper);
    }

    /**
     * On an item Uri, "_id=N" is added to the selection.
     */
    private String where(int match, Uri uri, String selection) {
        if (match == mMatch + 1) {
            return DbUtils.concatWhere("_id=" + ContentUris.parseId(uri), selection);
        }
        return selection;
    }

    @Override
    public Cursor query(SQLiteDatabase db, int match, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = db.query(mTable, projection, where(match, uri, selection), selectionArgs,
                null, null, sortOrder);
        c.setNotificationUri(mResolver, uri);
        return c;
    }

    @Override
    public Uri insert(SQLiteDatabase db, int match, Uri uri, ContentValues values) {
        if (match != mMatch) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        long id = db.insert(mTable, null, values);
        if (id <= 0) {
            return null;
        }
        mResolver.notifyChange(uri, null, false);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(SQLiteDatabase db, int match, Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        int count = db.update(mTable, values, where(match, uri, selection), selectionArgs);
        if (count > 0) {
            mResolver.notifyChange(uri, null, false);
        }
        return count;
    }

    @Override
    public int delete(SQLiteDatabase db, int match, Uri uri, String selection,
            String[] selectionArgs) {
        int count = db.delete(mTable, where(match, uri, selection), selectionArgs);
        if (count > 0) {
            mResolver.notifyChange(uri, null, false);
        }
        return count;
    }

    @Override
    public String getType(Uri uri, int match) {
        return (match == mMatch ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/")
                + mAuthority + "." + mTable;
    }

    @Override
    protected void shutdown() {
        if (mOpenHelper != null) {
            mOpenHelper.close();
            mOpenHelper = null;
        }
    }
}
