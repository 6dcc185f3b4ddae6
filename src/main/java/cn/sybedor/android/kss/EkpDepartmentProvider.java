/*
 * Sub-provider for organization.db, holding departments, employees, group info and a
 * department-to-employee left join, all under EkpKssProvider's authority. registerMatch maps the
 * global UriMatcher codes, counted up from the base code passed in, to the local codes 1 to 7 in
 * mMatchMap. Each CRUD method turns a match into a table through mMatchMap and mTableMap. Writes
 * notify both the touched URI and the join URI, so cursors on the join refresh. call handles one
 * method, a rebuild that drops and recreates the three tables under mCallLock, and then notifies
 * all four content URIs.
 */
package cn.sybedor.android.kss;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;

import cn.sybedor.android.utils.DatabaseHelper;
import cn.sybedor.android.utils.DbUtils;
import com.sybedor.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class EkpDepartmentProvider extends KssBaseProvider {
    
    private static final String LOG_TAG = "EkpDepartmentProvider";
    
    public static final String DATABASE = "organization.db";
    public static final String TABLE_NAME_D_LJ_E = "department_leftjoin_employee";
    
    public static final int DB_VERSION = 2;
    
    /**
     * Local codes, used only as values of mMatchMap; the UriMatcher itself holds the base code
     * plus an offset.
     */
    private static final int DEPARTMENT = 1;
    private static final int DEPARTMENT_ID = 2;
    private static final int EMPLOYEE = 3;
    private static final int EMPLOYEE_ID = 4;
    private static final int GROUP = 5;
    private static final int GROUP_ID = 6;
    private static final int DEPARTMENT_LEFTJOIN_EMPLOYEE = 7;

    
    public static final Uri getDLeftJoinEUri() {
        return Uri.withAppendedPath(
                EkpKssProvider.getAuthorityUri(), TABLE_NAME_D_LJ_E);
    }

    public static final String CALL_REBUILD_DB = "rebuild_ekpdepartment";
    /**
     * Shares the value 7 with DEPARTMENT_LEFTJOIN_EMPLOYEE, but the two live in different maps and
     * never meet.
     */
    private static final int CALL_ID_REBUILD_DB = 7;


    
    private static final HashMap CALL_MAP = new HashMap();
    static {
        CALL_MAP.put(CALL_REBUILD_DB, CALL_ID_REBUILD_DB);
    }
    
    /**
     * The method names this provider answers, returned by getCallMathed.
     */
    private static final String[] CALL_ARRAY 
            = (String[]) new ArrayList(CALL_MAP.keySet())
                        .toArray(new String[CALL_MAP.size()]);
    
    private DatabaseHelper mOpenHelper;
    /**
     * Only call takes this lock, so concurrent call invocations run one at a time.
     */
    private final ReentrantLock mCallLock = new ReentrantLock();
    private final SparseIntArray mMatchMap = new SparseIntArray();
    private final SparseArray mTableMap 
            = new SparseArray();
    
    public EkpDepartmentProvider(EkpKssProvider aks, String authority) {
        super(aks, authority);
        mTableMap.put(DEPARTMENT, EkpDepartment.TABLE_NAME);
        mTableMap.put(DEPARTMENT_ID, EkpDepartment.TABLE_NAME);
        mTableMap.put(EMPLOYEE, EkpEmployee.TABLE_NAME);
        mTableMap.put(EMPLOYEE_ID, EkpEmployee.TABLE_NAME);
        mTableMap.put(GROUP, "ekp_groupinfo");
        mTableMap.put(GROUP_ID, "ekp_groupinfo");
        // Used as the FROM clause in query: ekp_department left join ekp_employee on
        // ekp_department.user_id = ekp_employee.userid. SQLite ignores case in identifiers, so
        // "userid" matches the "userId" column.
        mTableMap.put(DEPARTMENT_LEFTJOIN_EMPLOYEE
                , " " + EkpDepartment.TABLE_NAME + " left join "
                        + EkpEmployee.TABLE_NAME + " on "
                        + EkpDepartment.TABLE_NAME + " ." + "user_id" + "="
                        + EkpEmployee.TABLE_NAME + " ."  + "userid" + " ");
    }
    
    @Override
    protected int registerMatch(UriMatcher matcher, int code) {
        // Example: with base code 100, codes 100 to 106 map to DEPARTMENT through
        // DEPARTMENT_LEFTJOIN_EMPLOYEE. The return value 7 equals the seven codes taken.
        mMatchMap.put(code + 0, DEPARTMENT);
        mMatchMap.put(code + 1, DEPARTMENT_ID);
        mMatchMap.put(code + 2, EMPLOYEE);
        mMatchMap.put(code + 3, EMPLOYEE_ID);
        mMatchMap.put(code + 4, GROUP);
        mMatchMap.put(code + 5, GROUP_ID);
        mMatchMap.put(code + 6, DEPARTMENT_LEFTJOIN_EMPLOYEE);
        matcher.addURI(mAuthority, EkpDepartment.CONTENT_NAME + "/#", code + 1);
        matcher.addURI(mAuthority, EkpDepartment.CONTENT_NAME, code + 0);
        matcher.addURI(mAuthority, "employee/#", code + 3);
        matcher.addURI(mAuthority, "employee", code + 2);
        matcher.addURI(mAuthority, "ekpgroupinfo/#", code + 5);
        matcher.addURI(mAuthority, "ekpgroupinfo", code + 4);
        matcher.addURI(mAuthority, TABLE_NAME_D_LJ_E, code + 6);
        return DEPARTMENT_LEFTJOIN_EMPLOYEE;
    }
    
    @Override
    protected boolean isSupportBulkInsert(int match) {
        // An unregistered code gets 0 from SparseIntArray, which is no local code, so the answer
        // is false.
        match = mMatchMap.get(match);
        return match == DEPARTMENT || match == EMPLOYEE || match == GROUP;
    }
    
    @Override
    protected void registerSQLiteOpenHelper(SparseArray dst) {
        DatabaseHelper oh = mOpenHelper;
        // The helper is created on the first registration and reused afterwards.
        if(oh == null) {
            oh = mOpenHelper = new DatabaseHelper(
                    mContext, 
                    DATABASE, 
                    DB_VERSION,
                    EkpDepartment.BUILDER,EkpEmployee.BUILDER, EkpGroup.BUILDER);
        }
        // Every code this provider registered maps to the same helper, so all of its tables live
        // in organization.db.
        int size = mMatchMap.size();
        for(int i = 0; i < size; i ++){
            dst.put(mMatchMap.keyAt(i), oh);
        }
    }
    
    private Bundle rebuildDB() {
        // Requires registerSQLiteOpenHelper to have run first, or mOpenHelper is still null.
        DatabaseHelper oh = mOpenHelper;
        SQLiteDatabase db = oh.getWritableDatabase();
        db.beginTransaction();
        try {
            // Drop and recreate share one transaction. If an SQLException occurs, it is logged and
            // the transaction is not marked successful, so endTransaction rolls it back and the
            // old tables remain.
            db.execSQL("DROP TABLE IF EXISTS " + EkpDepartment.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + "ekp_groupinfo");
            db.execSQL("DROP TABLE IF EXISTS " + EkpEmployee.TABLE_NAME);
            oh.onCreate(db);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.errorWithThrowable(LOG_TAG, "Rebuild DB failed.", e);
        } finally {
            db.endTransaction();
        }
        SQLiteDatabase.releaseMemory();
        // Returns null whether the rebuild succeeded or not.
        return null;
    }
    
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        mCallLock.lock();
        try {
            // The lookup result is unboxed, so a method name missing from CALL_MAP throws
            // NullPointerException instead of reaching the default branch.
            switch ((Integer)CALL_MAP.get(method)) {
            case CALL_ID_REBUILD_DB:
                return rebuildDB();
            default:
                return super.call(method, arg, extras);
            }
        } finally {
            // Runs after every call, including a failed rebuild, and the lock is released before
            // notifying.
            mCallLock.unlock();
            mResolver.notifyChange(EkpDepartment.getContentUri(), null);
            mResolver.notifyChange(EkpGroup.getContentUri(), null);
            mResolver.notifyChange(EkpEmployee.getContentUri(), null);
            mResolver.notifyChange(getDLeftJoinEUri(),null);
        }
    }

    @Override
    protected String[] getCallMathed() {
        return CALL_ARRAY;
    }

    @Override
    public String getType(Uri uri, int match) {
        String base;
        // Only department URIs have a type, e.g. "vnd.android.cursor.dir/" + authority +
        // ".department"; employee, group and join URIs throw.
        switch (mMatchMap.get(match)) {
        case DEPARTMENT:
            base = "vnd.android.cursor.dir/";
            break;
        case DEPARTMENT_ID:
            base = "vnd.android.cursor.item/";
            break;
        default: 
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return base + mAuthority + "." + EkpDepartment.CONTENT_NAME;
    }
    
    @Override
    public int bulkInsert(SQLiteDatabase db, int match, Uri root, ContentValues[] items) {
        int realMatch = mMatchMap.get(match);
        String tbName = (String) mTableMap.get(realMatch);
        
        int success = 0;
        DatabaseUtils.InsertHelper inserter = null;
        db.beginTransaction();
        try {
            inserter = new DatabaseUtils.InsertHelper(db, tbName);
            for (ContentValues values : items) {
                // A failing row is logged and skipped. Only rows given a positive id are counted,
                // and the transaction still commits the rows that succeeded.
                try {
                    if (inserter.insert(values) > 0) {
                        success += 1;
                    }
                } catch (Throwable th) {
                    Logger.warnWithThrowableLevel(LOG_TAG, "Meet exception when insert folder", th);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // An SQLException outside the per-row catch resets the count and skips
            // setTransactionSuccessful, so the batch rolls back.
            Logger.errorWithThrowable(LOG_TAG, "Insert DB failed.", e);
            success = 0;
        } finally {
            if (inserter != null) {
                inserter.close();
            }
            db.endTransaction();
        }
        // Notifications go out only if at least one row was inserted. Group-info inserts also
        // notify KssFile's URI.
        if (success > 0) {
            mResolver.notifyChange(root, null); 
            mResolver.notifyChange(
                    getDLeftJoinEUri(),
                    null);

            if (tbName.equals("ekp_groupinfo")) {
                mResolver.notifyChange(
                        KssFile.getContentUri(), null);
            }
        }
        return success;
    }
    
    @Override
    public Uri insert(SQLiteDatabase db, int match, Uri uri, ContentValues values) {
        int realMatch = mMatchMap.get(match);
        String tbName = (String) mTableMap.get(realMatch);
        
        long newId;
        // Only the directory URIs accept inserts; an item URI such as department/5 throws.
        switch(realMatch) {
        case DEPARTMENT:
        case EMPLOYEE:
        case GROUP:
            newId = db.insert(tbName, null, values);
            if (newId > 0) {
                // Example: a row inserted through .../department with id 12 returns
                // .../department/12, which is also the URI notified.
                uri = ContentUris.withAppendedId(uri, newId);
                mResolver.notifyChange(uri, null, false);
                mResolver.notifyChange(getDLeftJoinEUri(),null);
            } else {
                uri = null;
            }
            return uri;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }
    
    @Override
    public int update(SQLiteDatabase db, int match, Uri uri, 
            ContentValues values, String where, String[] whereArgs) {
        int realMatch = mMatchMap.get(match);
        String tbName = (String) mTableMap.get(realMatch);
        
        String idStr;
        switch (realMatch) {
        case DEPARTMENT_ID:
        case EMPLOYEE_ID:
        case GROUP_ID:
            // Item URIs combine "_id=<n>" with the caller's where through DbUtils.concatWhere.
            // With no break, the case then falls through to the table-wide update.
            idStr = "_id=" + ContentUris.parseId(uri);
            where = DbUtils.concatWhere(idStr, where);
        case DEPARTMENT:
        case EMPLOYEE:
        case GROUP:
            int updated = db.update(tbName, values, where, whereArgs);
            if (updated > 0) {
                mResolver.notifyChange(uri, null);
                mResolver.notifyChange(getDLeftJoinEUri(),null);
            }
            return updated;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }
    
    @Override
    public int delete(SQLiteDatabase db, int match, Uri uri, 
            String where, String[] whereArgs) {
        int realMatch = mMatchMap.get(match);
        String tbName = (String) mTableMap.get(realMatch);
        
        String idStr;
        switch (realMatch) {
        case DEPARTMENT_ID:
        case EMPLOYEE_ID:
        case GROUP_ID:
            // Same id handling as update: the id clause is joined to the caller's where, and the
            // case falls through to the delete.
            idStr = "_id=" + ContentUris.parseId(uri);
            where = DbUtils.concatWhere(idStr, where);
        case DEPARTMENT:
        case EMPLOYEE:
        case GROUP:
            int deleted = db.delete(tbName, where, whereArgs);
            if (deleted > 0) {
                mResolver.notifyChange(uri, null);
                mResolver.notifyChange(getDLeftJoinEUri(),null);
            }
            return deleted;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Cursor query(SQLiteDatabase db, int match, Uri uri, String[] colText, String where, String[] selectArgs, String sortBy) {
        int realMatch = mMatchMap.get(match);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String tbName = (String) mTableMap.get(realMatch);
        // Only unknown codes have no table, and those throw in the switch below.
        if (tbName != null) {
            qb.setTables(tbName);
        }

        String idStr;
        switch (realMatch) {
            case DEPARTMENT_ID:
            case EMPLOYEE_ID:
            case GROUP_ID:
                idStr = "_id=" + ContentUris.parseId(uri);
                where = DbUtils.concatWhere(idStr, where);
            case DEPARTMENT:
            case EMPLOYEE:
            // The join URI is accepted only here; insert, update and delete reject it.
            case DEPARTMENT_LEFTJOIN_EMPLOYEE:
            case GROUP:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        Cursor c = qb.query(db, colText, where, selectArgs, null, null, sortBy);
        // The cursor watches the requested URI, which the write methods notify along with the join
        // URI.
        c.setNotificationUri(mResolver, uri);
        return c;
    }

}
