package cn.sybedor.android.kss;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * One part of EkpKssProvider: it registers its own Uris and call methods there, and gets the
 * requests for them together with the database its codes were given. Every request it does not
 * serve is refused with IllegalArgumentException.
 */
abstract class KssBaseProvider {

    protected final EkpKssProvider mProvider;
    protected final String mAuthority;
    protected final Context mContext;
    protected final ContentResolver mResolver;

    KssBaseProvider(EkpKssProvider provider, String authority) {
        mProvider = provider;
        mAuthority = authority;
        mContext = provider.getContext();
        mResolver = mContext.getContentResolver();
    }

    protected void onCreate() {
    }

    /**
     * Adds this part's Uris to the matcher under codes from code on, and returns how many codes
     * it took.
     */
    protected int registerMatch(UriMatcher matcher, int code) {
        return 0;
    }

    /**
     * Puts the open helper for each of its codes into the list.
     */
    protected void registerSQLiteOpenHelper(SparseArray list) {
    }

    protected String[] getCallMathed() {
        return null;
    }

    protected int[] getMatchForApplyBatch() {
        return null;
    }

    protected boolean isSupportBulkInsert(int match) {
        return false;
    }

    public Cursor query(SQLiteDatabase db, int match, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    public Uri insert(SQLiteDatabase db, int match, Uri uri, ContentValues values) {
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    public int update(SQLiteDatabase db, int match, Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    public int delete(SQLiteDatabase db, int match, Uri uri, String selection,
            String[] selectionArgs) {
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    public int bulkInsert(SQLiteDatabase db, int match, Uri uri, ContentValues[] values) {
        int count = 0;
        for (ContentValues v : values) {
            if (insert(db, match, uri, v) != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Runs the operations in one transaction, each through EkpKssProvider.
     */
    public ContentProviderResult[] applyBatch(SQLiteDatabase db, int match,
            ArrayList operations) throws OperationApplicationException {
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        db.beginTransaction();
        try {
            for (int i = 0; i < results.length; i++) {
                results[i] = ((ContentProviderOperation) operations.get(i)).apply(mProvider,
                        results, i);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return results;
    }

    public String getType(Uri uri, int match) {
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    public Bundle call(String method, String arg, Bundle extras) {
        throw new IllegalArgumentException("Unknown method: " + method);
    }

    protected void shutdown() {
    }
}
