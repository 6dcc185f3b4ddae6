/*
 * Serves the transfer table and a "note" table from one SQLite database inside the host provider.
 * registerMatch maps the global match codes it is given onto five local codes. Each operation
 * translates its code through mMatchMap and picks a table or join expression from mTableMap. Id
 * Uris add an _id condition to the caller's selection. Writes that change rows notify observers of
 * the Uri, and cursors are registered for those notifications. The join of notes to transfers on
 * local path is readable through query and getType only; delete, insert and update reject it.
 */
package cn.sybedor.android.kss;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.SparseArray;
import android.util.SparseIntArray;

import cn.sybedor.android.utils.DatabaseHelper;
import cn.sybedor.android.utils.RowInserter;
import cn.sybedor.android.utils.SelectionUtils;
import com.sybedor.log.Logger;

public class TransProvider extends KssBaseProvider {
	private static final String LOG_TAG = "TransProvider";
	
	private static final String DATABASE = "sybedor_trans.db";
	public static final int DB_VERSION = 6;
    
    private DatabaseHelper mOpenHelper;
    
    /**
     * Maps the global match code handed out by the host provider to the local code TRANS through
     * NOTE_LEFTJOIN_TRANS.
     */
    private final SparseIntArray mMatchMap = new SparseIntArray();
    
    /**
     * Maps local codes to a table name or, for the join, a FROM expression.
     */
    private final SparseArray mTableMap = new SparseArray();
    
	private static final int TRANS = 1;
	private static final int TRANS_ID = 2;
	private static final int NOTE = 3;
	private static final int NOTE_ID = 4;
	private static final int NOTE_LEFTJOIN_TRANS = 5;
	
	private static final String TABLE_NOTE_LEFTJOIN_TRANS = "note_leftjoin_trans";
	
	public TransProvider(EkpKssProvider target, String authority) {
	    super(target, authority);
	    
	    mTableMap.put(TRANS, TransItem.TABLE_NAME);
        mTableMap.put(TRANS_ID, TransItem.TABLE_NAME);
        mTableMap.put(NOTE, "note");
        mTableMap.put(NOTE_ID, "note");
        // This yields " note left join sybedor_trans on note .lpath=sybedor_trans .local_path ",
        // which is used as the query builder's tables.
        mTableMap.put(NOTE_LEFTJOIN_TRANS, " " + "note" + " left join " + TransItem.TABLE_NAME
                + " on " + "note" + " ." + "lpath"
                + "=" + TransItem.TABLE_NAME + " ." + TransItem.LOCAL_PATH + " ");
    }
	
	@Override
	protected void shutdown() {
	    // Closing and nulling the helper lets a later registerSQLiteOpenHelper open a fresh one.
	    if (mOpenHelper != null) {
	        mOpenHelper.close();
	        mOpenHelper = null;
	    }
	}
	
	@Override
	protected int registerMatch(UriMatcher matcher, int match) {
	    // Codes are taken consecutively from match. With match 10, code 10 is trans, 11 is
	    // trans/#, 12 is note, 13 is note/# and 14 is the join. The count returned tells the
	    // caller how many codes were used.
	    int m = match;
	    mMatchMap.put(m, TRANS);
        mMatchMap.put(++m, TRANS_ID);
        mMatchMap.put(++m, NOTE);
        mMatchMap.put(++m, NOTE_ID);
        mMatchMap.put(++m, NOTE_LEFTJOIN_TRANS);

        matcher.addURI(mAuthority, TransItem.CONTENT_NAME, match);
        matcher.addURI(mAuthority, TransItem.CONTENT_NAME + "/#", match + 1);
        matcher.addURI(mAuthority, "note", match + 2);
        matcher.addURI(mAuthority, "note/#", match + 3);
        matcher.addURI(mAuthority, TABLE_NOTE_LEFTJOIN_TRANS, match + 4);
        
        // number of match codes registered
        return 5;
	}
	
	@Override
    protected void registerSQLiteOpenHelper(SparseArray list) {
	    // One helper, built from both the transfer and note schemas, serves all five codes and is
	    // reused across calls.
	    if (mOpenHelper == null) {
	        mOpenHelper = new DatabaseHelper(mContext, DATABASE, DB_VERSION, 
	                TransItem.tableDef, NoteItem.BUILDER);
	    }
	    
	    int cnt = mMatchMap.size();
	    for (int i = 0; i < cnt; i++) {
	        list.put(mMatchMap.keyAt(i), mOpenHelper);
	    }
    }
	
	@Override
    protected boolean isSupportBulkInsert(int m) {
	    return true;
    }
	
	@Override
    public int bulkInsert(SQLiteDatabase db, int m, Uri uri, ContentValues[] values) {
	    int count = 0;
	    RowInserter insertHelper = null;
	    // All rows go into sybedor_trans in one transaction. An SQLException resets the count to 0
	    // and skips setTransactionSuccessful, so endTransaction rolls the whole batch back.
	    db.beginTransaction();
	    
	    try {
	        insertHelper = new RowInserter(db, TransItem.TABLE_NAME);
	        
	        for (int i = 0; i < values.length; i++) {
                // Only inserts returning a non-negative value are counted; observers are notified
                // once for the batch and only if something was counted.
                if (insertHelper.insert(values[i])>=0) {
                    count ++;
                }
            }
	        
	        db.setTransactionSuccessful();
        } catch (SQLException e) {
            count = 0;
            Logger.error(LOG_TAG, "bulkInsert", e);
        } finally {
            if (insertHelper != null) {
                insertHelper.close();
            }
            db.endTransaction();
        }
	    
	    if (count > 0) {
            mResolver.notifyChange(uri, null, false);
        }
	    
	    return count;
    }

	@Override
    public int delete(SQLiteDatabase db, int m, Uri uri, String selection,
            String[] selectionArgs) {
	    int match = mMatchMap.get(m);
        String table = (String)mTableMap.get(match);
        
        String where;
        switch (match) {
	    case TRANS :
        case NOTE :
            break;

        // For trans/7 with selection "status=1406", the _id=7 condition is combined with the
        // caller's selection, so only that row can match.
        case TRANS_ID:
            where = BaseColumns._ID + "=" + ContentUris.parseId(uri);
            selection = SelectionUtils.concatWhere(where, selection);
            break;
        case NOTE_ID:
            where = BaseColumns._ID + "=" + ContentUris.parseId(uri);
            selection = SelectionUtils.concatWhere(where, selection);
            break;

	    // The join and any unregistered code fail here, so rows cannot be deleted through the
	    // join.
	    default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
	    }
	    
	    int ret = db.delete(table, selection, selectionArgs);
        if (ret > 0) {
            mResolver.notifyChange(uri, null, false);
        }
        return ret;
    }

	@Override
    public Cursor query(SQLiteDatabase db, int m, Uri uri, 
            String[] projection,
            String selection, String[] selectionArgs, 
            String sortOrder) {
	    int match = mMatchMap.get(m);
	    
	    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String table = (String)mTableMap.get(match);
        
        // A code with no table entry leaves the builder without tables.
        if (table != null) {
            qb.setTables(table);
        }
        String where;
        Cursor c = null;
        
	    switch (match) {
	    case TRANS :
	    case NOTE :
	    case NOTE_LEFTJOIN_TRANS :
            c = qb.query(db, projection, selection, selectionArgs,
                    null, null, sortOrder);
            break;
            
	    case TRANS_ID:
        case NOTE_ID:
            where = BaseColumns._ID + "=" + ContentUris.parseId(uri);
            selection = SelectionUtils.concatWhere(where, selection);
            c = qb.query(db, projection, selection, selectionArgs,
                    null, null, sortOrder);
            break;

	    default:
	        break;
	    }
	    
	    // Registering the Uri lets this cursor see the notifyChange calls made by the write
	    // methods.
	    c.setNotificationUri(mResolver, uri);
	    return c;
    }

	@Override
    public String getType(Uri url, int m) {
	    int match = mMatchMap.get(m);
	    String pre = "vnd.android.cursor.";
	    String type;
	    switch (match) {
	    case TRANS :
	        // For example, a TRANS_ID Uri instead reports
	        // "vnd.android.cursor.item/<authority>.trans".
	        type = pre + "dir/" + mAuthority + "." + TransItem.CONTENT_NAME;
	        break;
	        
	    case TRANS_ID:
	        type = pre + "item/" + mAuthority + "." + TransItem.CONTENT_NAME;
	        break;
	        
	    case NOTE :
            type = pre + "dir/" + mAuthority + "." + "note";
            break;
            
	    case NOTE_ID:
            type = pre + "item/" + mAuthority + "." + "note";
            break;
            
	    // The join reports a dir type, since its query can return many rows.
	    case NOTE_LEFTJOIN_TRANS :
            type = pre + "dir/" + mAuthority + "." + TABLE_NOTE_LEFTJOIN_TRANS;
            break;
            
	    default:
	        throw new IllegalArgumentException("Unknown URI: " + url);
	        
        }
        return type;
    }

	@Override
    public Uri insert(SQLiteDatabase db, int m, Uri url, ContentValues values) {
        int match = mMatchMap.get(m);
        String table = (String)mTableMap.get(match);

        Uri resultUrl = null;
        long rowId = 0;
        
        // Inserts go only to collection Uris; id Uris and the join are rejected.
        switch (match) {
        case TRANS:
        case NOTE:
            rowId = db.insert(table, null, values);
            // SQLiteDatabase.insert returns -1 on failure, so the result Uri stays null and no one
            // is notified; on success it becomes the collection Uri plus the new row id.
            if (rowId > 0) {
                resultUrl = ContentUris.withAppendedId(url, rowId);
                mResolver.notifyChange(url, null, false);
            }
            break;
            
        default:
            throw new IllegalArgumentException("Unknown URI: " + url);
        }

        return resultUrl;
    }

	@Override
    public int update(SQLiteDatabase db, int m, Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
	    int match = mMatchMap.get(m);
        String table = (String)mTableMap.get(match);
        
        String where;
        switch (match) {
        case TRANS:
        case NOTE:
            break;
            
        case TRANS_ID:
            where = BaseColumns._ID + "=" + ContentUris.parseId(uri);
            selection = SelectionUtils.concatWhere(where, selection);
            break;
            
        case NOTE_ID:
            where = BaseColumns._ID + "=" + ContentUris.parseId(uri);
            selection = SelectionUtils.concatWhere(where, selection);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Collection Uris update every row matching the selection as given; id Uris are first
        // limited to that row.
        int rowCount = db.update(table, values, selection, selectionArgs);
        
        if (rowCount > 0) {
            mResolver.notifyChange(uri, null);
        }

        return rowCount;
    }
}
