/*
 * Models an employee row in the ekp_employee table, served under the provider path "employee". Its
 * column constants are also the ContentValues keys that EkpDepartment.rebuild fills from
 * AccountInfo. rebuild deletes every employee row and then bulk-inserts the supplied values.
 */
package cn.sybedor.android.kss;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.SchemaBuilder;

import java.util.HashSet;
import java.util.LinkedList;

public class EkpEmployee extends AbsData {
    /**
     *  表名常量
     */
    public static final String TABLE_NAME = "ekp_employee";
    
    /**
     *  用户ID常量
     */
    public static final String USERID = "userId";

    /**
     *  用户名常量
     */
    public static final String USERNAME = "username";

    /**
     *  部门ID常量
     */
    public static final String DEPT_ID = "dept_id";

    /**
     *  Email常量
     */
    public static final String EMAIL = "email";

    /**
     *  手机号码常量
     */
    public static final String MOBILE = "mobile";

    /**
     *  昵称常量
     */
    public static final String NICKNAME = "nickname";

    /**
     *  添加类型
     */
    public static final String ADDTYPE = "addtype";

    /**
     *  Email状态常量
     */
    public static final String EMAILSTATUS = "emailstatus";


    
    private static final HashSet COLUMNS_INT 
            = new HashSet();
    private static final HashSet COLUMNS_STR 
            = new HashSet();
    private static final HashSet COLUMNS_LONG 
            = new HashSet();
    private static final HashSet COLUMNS_BOOL 
            = new HashSet();
    
    static {
        // emailstatus is the only int data column; the rest are strings, and the long and boolean
        // sets stay empty.
        COLUMNS_INT.add("_id");
        COLUMNS_INT.add(EMAILSTATUS);
        COLUMNS_STR.add(USERID);
        COLUMNS_STR.add(USERNAME);
        COLUMNS_STR.add(DEPT_ID);
        COLUMNS_STR.add(EMAIL);
        COLUMNS_STR.add(MOBILE);
        COLUMNS_STR.add(NICKNAME);
        COLUMNS_STR.add(ADDTYPE);

    }
    
    /**
     * 创建数据库表
     */
    public static final SchemaBuilder BUILDER 
            = new EkpEmployeeTable(TABLE_NAME);
    
    /**
     * Built only from a Cursor; new rows are written as ContentValues through rebuild instead.
     */
    public EkpEmployee(Cursor cursor) {
        super(cursor, false, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
    }

    private static Uri sContentUri = null;
    public static Uri getContentUri() {
        // Built once on first use and cached.
        if(sContentUri == null) {
            sContentUri = Uri.withAppendedPath(
                    EkpKssProvider.getAuthorityUri(), 
                    "employee");
        }
        return sContentUri;
    }
    
    protected Uri getBaseUri() {
        return getContentUri();
    }

    /**
     * Replaces all employee rows with list, whose elements must be ContentValues. A null list
     * changes nothing. An empty list only deletes.
     */
    public static void rebuild(ContentResolver cr, LinkedList list){
        if(list == null) return;
        Uri contentUri = getContentUri();
        // The null selection removes every employee row before the insert.
        cr.delete(
                contentUri,
                null,
                null);
        if (!list.isEmpty()) {
            // An element that is not a ContentValues makes toArray throw ArrayStoreException,
            // after the delete has already run.
            cr.bulkInsert(
                    contentUri,
                    (ContentValues[])list.toArray(
                            new ContentValues[list.size()]));
        }

    }
}
