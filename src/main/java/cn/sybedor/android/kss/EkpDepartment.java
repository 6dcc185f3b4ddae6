/*
 * Models a department row in the ekp_department table, served under the provider path
 * "department". Its column-name constants are used both for AbsData's typed column sets and as
 * ContentValues keys. rebuild replaces every department row from a list of DepartmentInfo. It
 * converts each entry and collects any attached AccountInfo as employee values. It then deletes
 * all department rows, bulk-inserts the new ones, and passes the employee values to
 * EkpEmployee.rebuild.
 */
package cn.sybedor.android.kss;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.SchemaBuilder;
import com.sybedor.client.model.AccountInfo;
import com.sybedor.client.model.DepartmentInfo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EkpDepartment extends AbsData {
    /**
     *  表名常量
     */
    protected static final String TABLE_NAME = "ekp_department";

    /**
     * 在URI中的路径
     */
    protected static final String CONTENT_NAME = "department";

    /**
     *  根部门ID
     */
    public static final String ROOT_DEPARTMENT_ID = "1";

    /**
     *  部门名称
     */
    public static final String NAME = "name";

    /**
     * 归属域
     */
    public static final String DOMAIN_ID = "domain_id";

    /**
     *
     * 部门ID
     */
    public static final String ID = "id";

    /**
     * 部门类型
     */
    public static final String DTYPE = "dtype";

    /**
     * 所属人
     */
    public static final String USER_ID = "user_id";

    /**
     * 父部门ID
     */
    public static final String P_DEPT_ID = "p_dept_id";

    /**
     * 父部门路径
     */
    public static final String PARENT_PATH = "parent_path";

    /**
     * 创建时间
     */
    public static final String CTIME = "ctime";


    /**
     * 修改时间
     */
    public static final String MTIME = "mtime";

    /**
     * 是否丢弃过
     */
    public static final String DISCARD = "discard";

    /**
     * 归属域是否被管理
     */
    public static final String DOMAIN_MANAGE = "domain_manage";


    /**
     * 子部门数
     */
    public static final String COUNT = "count";

    /**
     *  描述字段
     */
    public static final String DESC = "desc";

    private static final HashSet COLUMNS_INT
            = new HashSet();
    private static final HashSet COLUMNS_STR
            = new HashSet();
    private static final HashSet COLUMNS_LONG
            = new HashSet();
    private static final HashSet COLUMNS_BOOL
            = new HashSet();

    static {
        // The long and boolean sets stay empty: ctime and mtime are registered as strings, and the
        // discard and domain_manage flags as ints.
        COLUMNS_INT.add("_id");
        COLUMNS_STR.add(NAME);
        COLUMNS_STR.add(DOMAIN_ID);
        COLUMNS_STR.add(ID);
        COLUMNS_STR.add(USER_ID);
        COLUMNS_STR.add(P_DEPT_ID);
        COLUMNS_STR.add(PARENT_PATH);
        COLUMNS_STR.add(CTIME);
        COLUMNS_STR.add(MTIME);
        COLUMNS_INT.add(DISCARD);
        COLUMNS_INT.add(DOMAIN_MANAGE);
        COLUMNS_INT.add(COUNT);
        COLUMNS_INT.add(DTYPE);
    }

    /**
     * 创建数据库表
     */
    public static final SchemaBuilder BUILDER
            = new EkpDepartmentTable(TABLE_NAME);

    public EkpDepartment(Cursor cursor){
        super(cursor, false, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
    }



    private static Uri sContentUri = null;
    public static Uri getContentUri() {
        // Built once on first use and cached.
        if(sContentUri == null) {
            sContentUri = Uri.withAppendedPath(
                    EkpKssProvider.getAuthorityUri(),
                    CONTENT_NAME);
        }
        return sContentUri;
    }

    protected Uri getBaseUri() {
        return getContentUri();
    }

    public static void rebuild(ContentResolver cr, List list){
        // A null list returns before touching the database; any non-DepartmentInfo element throws
        // ClassCastException at the cast below.
        if(list == null) return;
        DepartmentInfo dm;
        Iterator iterator = list.iterator();
        ContentValues cv = null;
        LinkedList<ContentValues> deptLists = new LinkedList<ContentValues>();
        LinkedList<ContentValues> accounts = new LinkedList<ContentValues>();
        AccountInfo account = null;
        while(iterator.hasNext()){
            dm = (DepartmentInfo)iterator.next();
            cv = new ContentValues();
            cv.put(EkpDepartment.NAME, dm.name);
            cv.put(EkpDepartment.DOMAIN_ID,dm.domainId);
            cv.put(EkpDepartment.ID,dm.departmentId);
            cv.put(EkpDepartment.USER_ID,dm.userId);
            cv.put(EkpDepartment.P_DEPT_ID,dm.parentDeptId);
            // createTime and modifyTime must be non-null, or getTime() throws and nothing is
            // written.
            cv.put(EkpDepartment.CTIME,dm.createTime.getTime());
            cv.put(EkpDepartment.MTIME,dm.modifyTime.getTime());
            // Booleans are stored as 1 or 0 to match the int columns.
            cv.put(EkpDepartment.DISCARD,dm.discard ? 1 : 0);
            cv.put(EkpDepartment.DOMAIN_MANAGE,dm.domainManage ? 1 : 0);
            cv.put(EkpDepartment.DESC,dm.description);
            cv.put(EkpDepartment.DTYPE,dm.deptType);

            deptLists.add(cv);
            // Only departments carrying an AccountInfo add an employee row, and each adds at most
            // one.
            if ((account = dm.accountInfo) != null){
                cv = new ContentValues();
                cv.put(EkpEmployee.DEPT_ID,account.deptId);
                cv.put(EkpEmployee.USERNAME,account.username);
                cv.put(EkpEmployee.MOBILE,account.mobile);
                cv.put(EkpEmployee.USERID,account.userId);
                cv.put(EkpEmployee.EMAILSTATUS,account.emailStatus);
                cv.put(EkpEmployee.NICKNAME,account.nickname);
                cv.put(EkpEmployee.EMAIL,account.email);
                cv.put(EkpEmployee.ADDTYPE,account.addType);
                accounts.add(cv);
            }
        }


        Uri contentUri = getContentUri();
        // The null selection deletes every department row, so the list must be the complete new
        // set. An empty list leaves the table empty.
        cr.delete(
                contentUri,
                null,
                null);
        // bulkInsert is skipped for an empty batch.
        if (!deptLists.isEmpty()) {

            cr.bulkInsert(
                    contentUri,
                    deptLists.toArray(
                            new ContentValues[deptLists.size()]));
        }

        // Runs even when no department carried an account; the empty list then deletes every
        // employee row too.
        EkpEmployee.rebuild(cr,accounts);
    }
}
