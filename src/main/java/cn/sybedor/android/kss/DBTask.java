/*
 * Stores a background task record, keyed by path, type and extra, in the kss_file_task table
 * through the provider path "file_task". syncWithDB loads the matching row once, guarded by
 * queryed, so commitStart and commitEnd write back to that row's data. commitStart stamps
 * task_time. commitEnd clears task_time and records success, and refreshes update_time only on
 * success. isNeedRefresh compares the age of update_time with an expiry: 5 seconds for the two
 * diff types and 45 days for every other type.
 */
package cn.sybedor.android.kss;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.DbUtils;
import cn.sybedor.android.utils.SchemaBuilder;

import java.util.HashSet;

class DBTask extends AbsData {
    /**
     * 1000*60*60*24*45 = 3,888,000,000 ms, which is 45 days; the L suffix keeps the product in
     * long, since it exceeds the int maximum of 2,147,483,647.
     */
    private static final long EXPIRE_TIME = 1000L * 60 * 60 * 24 * 45;
    private static final long CURSOR_EXPIRE_TIME = 1000L * 5;
    
    public static final int TYPE_FOLDER_FILTER = 0;
    public static final int TYPE_METADATA = 1;
    public static final int TYPE_SHARE_METADATA = 2;
    public static final int TYPE_SHAREINFO = 3;
    public static final int TYPE_SHARE_USER = 4;
    public static final int TYPE_FILEDIFF = 5;
    public static final int TYPE_SHAREDIFF = 6;
    public static final int TYPE_GROUPINFO = 7;
    public static final int TYPE_GROUPFILELIST = 8;
    /**
     * These bounds feed the range check in syncWithDB, so a new type above TYPE_GROUPFILELIST
     * needs TYPE_MAX moved with it.
     */
    private static final int TYPE_MIN = TYPE_FOLDER_FILTER;
    private static final int TYPE_MAX = TYPE_GROUPFILELIST;

    private static final HashSet COLUMNS_INT 
            = new HashSet();
    private static final HashSet COLUMNS_STR 
            = new HashSet();
    private static final HashSet COLUMNS_LONG 
            = new HashSet();
    private static final HashSet COLUMNS_BOOL 
            = new HashSet();

    /**
     * syncWithDB supplies its selection arguments in this same column order: path, type, extra.
     */
    private static final String WHERE = DbUtils.buildWhere(
            new String[] {"path", "type", "extra"});
    
    static {
        COLUMNS_INT.add("_id");
        COLUMNS_STR.add("path");
        COLUMNS_INT.add("type");
        COLUMNS_STR.add("extra");
        COLUMNS_LONG.add("update_time");
        COLUMNS_LONG.add("task_time");
        COLUMNS_BOOL.add("success");
    }
    
    /**
     * Set after the first successful query even when no row matched, so later commits do not query
     * again.
     */
    private boolean queryed;
    
    static final SchemaBuilder BUILDER 
            = new KssFileTaskTable("kss_file_task");
    
    public DBTask(String path, int type, String extra) {
        super(false, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
        setString("path", path);
        setInt("type", type);
        // Stored as "" rather than NULL, the value syncWithDB looks a null extra up by.
        setString("extra", extra == null ? "" : extra);
        
        queryed = false;
    }
    
    private static Uri sContentUri = null;
    static Uri getContentUri() {
        // Built once on first use and cached.
        if(sContentUri == null) {
            sContentUri = Uri.withAppendedPath(
                    EkpKssProvider.getAuthorityUri(), 
                    "file_task");
        }
        return sContentUri;
    }
    
    protected Uri getBaseUri() {
        return getContentUri();
    }
    
    private boolean isStarted() {
        // Started means the record has an id above zero and a nonzero task_time, which commitStart
        // sets.
        return getId() > 0 && getLong("task_time") != 0;
    }
    
    protected boolean isForShare() {
        switch (getInt("type")) {
        case TYPE_SHARE_METADATA:
        case TYPE_SHAREINFO:
        case TYPE_SHAREDIFF:
        case TYPE_SHARE_USER:
            return true;
        default:
            return false;
        }
    }
    
    public synchronized boolean isNeedRefresh() {
        int type = getInt("type");
        long expire = EXPIRE_TIME;
        if (type == DBTask.TYPE_SHAREDIFF
                || type == DBTask.TYPE_FILEDIFF) {
            expire = CURSOR_EXPIRE_TIME;
        }
        // Example: a TYPE_FILEDIFF task updated 6,000 ms ago is stale (6,000 > 5,000), while a
        // TYPE_METADATA task of the same age is not. A negative id always forces a refresh.
        return getId() < 0 
                || (System.currentTimeMillis() - getLong("update_time"))
                        > expire;
    }
    
    private void syncIfNot(Context context) {
        if (!queryed) {
            syncWithDB(context);
        }
    }
    
    public void syncWithDB(Context context) {
        String path = getString("path");
        int type = getInt("type");
        String extra = getString("extra");
        
        // Types outside 0..8 or a null path throw before any query is made.
        if (path == null 
                || type < TYPE_MIN || type > TYPE_MAX) {
            throw new IllegalArgumentException();
        }
        
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        try {
            cursor = resolver.query(getContentUri(), 
                    null, WHERE, 
                    new String[] {path, String.valueOf(type), 
                        extra == null ? "" : extra}, 
                    null);
            // When no row matches, the fields stay as the constructor set them.
            if (cursor.moveToFirst()) {
                reload(cursor, false);
            }
        } finally {
            // Failures while closing are ignored so that they cannot replace an exception from the
            // query.
            try {
                cursor.close();
            } catch (Exception e) {
                // Do nothing;
            }
        }
        // Reached only if the query did not throw, so a failed sync leaves queryed false and the
        // next commit retries.
        queryed = true;
    }
    
    public synchronized void commitStart(Context context) {
        syncIfNot(context);
        setLong("task_time", System.currentTimeMillis());
        commitChange(context.getContentResolver());
    }
    
    public synchronized void commitEnd(Context context, boolean success) {
        syncIfNot(context);
        // Without a prior start, no fields change but the record is still committed. A failed end
        // keeps the old update_time, so isNeedRefresh answers as it did before the task.
        if (isStarted()) {
            setLong("task_time", 0);
            setBoolean("success", success);
            if (success) {
                setLong("update_time", System.currentTimeMillis());
            }
        }
        commitChange(context.getContentResolver());
    }
}
