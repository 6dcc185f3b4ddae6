/*
 * Maps group records between GroupInfo objects and the rows of a content-provider table whose URI
 * is built from EkpKssProvider's authority. getGroupList and getPersonalGroupName query that URI
 * through a ContentResolver and read columns by the names declared here. rebuild replaces the
 * whole table: it deletes every row and then bulk-inserts the given groups. The column-type sets
 * tell the AbsData base class how to read each column when a single row is wrapped through the
 * cursor constructor, and BUILDER supplies the table schema under TABLE_NAME.
 */
package cn.sybedor.android.kss;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.ContextHolder;
import cn.sybedor.android.utils.SchemaBuilder;
import com.sybedor.client.model.GroupInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class EkpGroup extends AbsData {

    /**
     * Table name handed to the schema builder; the provider path below is a separate string, so
     * the two can differ.
     */
    protected static final String TABLE_NAME = "ekp_groupinfo";
    /**
     * Path segment appended to the provider authority to form this table's content URI.
     */
    protected static final String CONTENT_NAME = "ekpgroupinfo";
    
    public static final String NAME = "name";
    public static final String PERSONAL = "personal";
    public static final String GROUP_ID = "group_id";
    public static final String DESC = "desc";
    public static final String MANAGE = "manage";
    public static final String CUSTOMIZED = "customized";
    public static final String FOLDER_PATH = "folder_path";
    public static final String POWER = "power";
    public static final String DISCARD = "discard";
    public static final String CREATOR_ID = "creator_id";

    
    /**
     * Type buckets that tell AbsData which cursor getter to use per column; COLUMNS_BOOL is left
     * empty, so every flag column is read as an int.
     */
    private static final HashSet<String> COLUMNS_INT = new HashSet<String>();
    private static final HashSet<String> COLUMNS_STR = new HashSet<String>();
    private static final HashSet<String> COLUMNS_LONG = new HashSet<String>();
    private static final HashSet<String> COLUMNS_BOOL = new HashSet<String>();
    static {
        COLUMNS_INT.add("_id");
        
        COLUMNS_STR.add(NAME);
        COLUMNS_STR.add(GROUP_ID);
        COLUMNS_STR.add(DESC);
        COLUMNS_STR.add(FOLDER_PATH);
        
        COLUMNS_INT.add(PERSONAL);
        COLUMNS_INT.add(MANAGE);
        COLUMNS_INT.add(CUSTOMIZED);
        COLUMNS_INT.add(POWER);
        COLUMNS_INT.add(DISCARD);
        
        COLUMNS_LONG.add(CREATOR_ID);
    }
    
    /**
     * Built lazily on first use and then reused for every query, delete and insert.
     */
    private static Uri sContentUri = null;
    public static Uri getContentUri() {
        if (sContentUri == null) {
            sContentUri = Uri.withAppendedPath(
                    EkpKssProvider.getAuthorityUri(),
                    CONTENT_NAME);
        }
        return sContentUri;
    }
    
    /**
     * Reads every row into a new GroupInfo in cursor order, then closes the cursor before
     * returning the list.
     */
    public static List getGroupList() {
        List result = new ArrayList();
        ContentResolver resolver = ContextHolder.getContext().getContentResolver();
        Cursor c = resolver.query(getContentUri(), null, null, null, null);
        // Column indexes are looked up once before the loop, so each row only costs positional
        // reads.
        int iName = c.getColumnIndex(NAME), iPersonal = c.getColumnIndex(PERSONAL), iManage = c
                .getColumnIndex(MANAGE), iFolderPath = c.getColumnIndex(FOLDER_PATH), iCustomized = c
                .getColumnIndex(CUSTOMIZED), iGroupId = c.getColumnIndex(GROUP_ID), iDesc = c
                .getColumnIndex(DESC), iPower = c.getColumnIndex(POWER), iDiscard = c.getColumnIndex(DISCARD), iCreatorId = c
                .getColumnIndex(CREATOR_ID);
        GroupInfo info = null;
        while (c.moveToNext()) {
            info = new GroupInfo();
            info.name = c.getString(iName);
            // Flags are stored as integers and turned back into booleans through
            // GroupInfo.parseBoolean.
            info.personal = GroupInfo.parseBoolean(c.getInt(iPersonal));
            info.manage = GroupInfo.parseBoolean(c.getInt(iManage));
            info.folderPath = c.getString(iFolderPath);
            info.customized = GroupInfo.parseBoolean(c.getInt(iCustomized));
            info.groupId = c.getString(iGroupId);
            info.description = c.getString(iDesc);
            info.power = c.getInt(iPower);
            info.discard = GroupInfo.parseBoolean(c.getInt(iDiscard));
            // The creator id is stored as a long and returned as its decimal text, so a stored
            // 1024 becomes "1024".
            info.creatorId = String.valueOf(c.getLong(iCreatorId));
            result.add(info);
        }
        c.close();
        return result;
    }
    
    /**
     * Returns the name only when exactly one row has personal=1; with no match or with two or more
     * matches the result stays "".
     */
    public static String getPersonalGroupName(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(getContentUri(), null, PERSONAL + "=?", new String[] {String.valueOf(1)}, null);
        String name = "";
        if (c != null && c.getCount() == 1 && c.moveToFirst()) {
            int nameIndex = c.getColumnIndex("name");
            name = c.getString(nameIndex);
        }
        // The cursor is closed whether or not a name was read.
        if (c != null) {
            c.close();
        }
        return name;
    }
    
    /**
     * Replaces the table's contents with the given groups; the caller supplies the resolver, so
     * this does not depend on ContextHolder.
     */
    public static void rebuild(ContentResolver resolver,
            List infos) {
        // A null list leaves the table untouched, while an empty list still clears it because the
        // delete below runs.
        if (infos != null) {
            List datas = new LinkedList();
            ContentValues values = null;
            for (GroupInfo info : (List<GroupInfo>) infos) {
                values = new ContentValues();
                values.put(NAME, info.name);
                // Booleans are written as 1 or 0 so the personal=1 filter in getPersonalGroupName
                // matches.
                values.put(PERSONAL, info.personal ? 1 : 0);
                values.put(GROUP_ID, info.groupId);
                values.put(DESC, info.description);
                values.put(MANAGE, info.manage ? 1 : 0);
                values.put(CUSTOMIZED, info.customized ? 1 : 0);
                values.put(FOLDER_PATH, info.folderPath);
                values.put(POWER, info.power);
                values.put(DISCARD, info.discard);
                values.put(CREATOR_ID, info.creatorId);
                datas.add(values);
            }

            Uri uri = getContentUri();
            // All existing rows are deleted first so groups that are missing from the new list do
            // not survive.
            resolver.delete(uri, null, null);
            // bulkInsert is skipped when there is nothing to insert, leaving an empty table.
            if (!datas.isEmpty()) {
                resolver.bulkInsert(uri,
                        (ContentValues[]) datas.toArray(new ContentValues[datas.size()]));
            }
        }
    }
    
    @Override
    protected Uri getBaseUri() {
        return getContentUri();
    }

    /**
     * Schema definition for this table, created under TABLE_NAME.
     */
    public static final SchemaBuilder BUILDER = new EkpGroupInfoTable(TABLE_NAME);
    
    /**
     * Wraps the current cursor row, passing the column-type sets so AbsData knows how to read each
     * field.
     */
    public EkpGroup(Cursor c) {
        super(c, false, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
    }
}
