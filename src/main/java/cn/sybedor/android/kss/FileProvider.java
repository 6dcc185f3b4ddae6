package cn.sybedor.android.kss;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.sybedor.android.utils.DatabaseHelper;
import cn.sybedor.android.utils.DbUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The remote file index: "entities" (one row per file or folder, in the folder given by
 * folder_id), "folders" (see KssFolder), "favorite" and the sync bookkeeping "kss_file_task".
 * <ul>
 * <li>authority/path/remote/path?... (FileQuery): query lists entries with their "path" and
 * "favorite"; bulkInsert stores a folder's listing (saveChildren); update changes the entry at the
 * path; delete removes it with everything below.</li>
 * <li>authority/kss: query gives the favourite entries with their "account".</li>
 * <li>authority/favorite, authority/file_task[/#], authority/folder: the plain tables.</li>
 * <li>call methods: copy, move (arg: path, extras des_dir and des_name), delete, mkdir (arg:
 * path), refresh_path (arg: a query uri, synced as FORCE), status_busy and status_idle (while
 * the list scrolls, change notifications are held back).</li>
 * </ul>
 * A query uri whose refresh is not NOT_DO asks KssFileInfoService to sync it; that sync reports
 * through the broadcast of getSyncBroadcastFilter().
 */
public class FileProvider extends KssBaseProvider {

    static final String DATABASE = "kss_file.db";
    static final int DB_VERSION = 5;

    private static final int PATH = 0;
    private static final int KSS = 1;
    private static final int FAVORITE = 2;
    private static final int FILE_TASK = 3;
    private static final int FILE_TASK_ID = 4;
    private static final int FOLDER = 5;
    private static final int CODE_COUNT = 6;

    /**
     * Deepest path a path Uri can name; the same bound FileQuery uses for a whole tree.
     */
    private static final int MAX_DEPTH = 127;

    private static final int PREVIEW_COUNT = 4;

    private static final String PATH_COLUMN =
            "ifnull(folders.parent || '/' || entities.name, '') AS path";
    private static final String ENTITY_VIEW = "(SELECT entities.*, " + PATH_COLUMN
            + ", EXISTS (SELECT 1 FROM favorite WHERE favorite.file_id = entities.file_id)"
            + " AS favorite FROM entities"
            + " LEFT JOIN folders ON entities.folder_id = folders.fid)";
    private static final String FAVORITE_VIEW = "(SELECT entities.*, " + PATH_COLUMN
            + ", 1 AS favorite, favorite.account AS account FROM favorite"
            + " JOIN entities ON favorite.file_id = entities.file_id"
            + " LEFT JOIN folders ON entities.folder_id = folders.fid)";

    private static final String[] CALL_METHODS = { "copy", "move", "delete", "mkdir",
            "refresh_path", "status_idle", "status_busy" };

    private static FileProvider sInstance;

    private DatabaseHelper mOpenHelper;
    private int mMatch;
    private StateHandler mStateHandler;
    private boolean mIdle = true;
    private final HashSet<Uri> mPendingNotify = new HashSet<Uri>();

    public FileProvider(EkpKssProvider provider, String authority) {
        super(provider, authority);
        sInstance = this;
    }

    // ------------------------------------------------------------------ statics

    /**
     * Single slashes, a leading slash and no trailing one; the root is "".
     */
    public static String collatePath(String path) {
        if (path == null) {
            return "";
        }
        String collated = path.replaceAll("/+", "/");
        if (collated.endsWith("/")) {
            collated = collated.substring(0, collated.length() - 1);
        }
        if (collated.length() > 0 && collated.charAt(0) != '/') {
            collated = "/" + collated;
        }
        return collated;
    }

    /**
     * The server id of the file or folder at path, or null when the index does not know it.
     */
    public static String getFileID(String path) {
        FileProvider provider = sInstance;
        if (provider == null || provider.mOpenHelper == null) {
            return null;
        }
        ContentValues entry = findEntity(provider.mOpenHelper.getReadableDatabase(),
                collatePath(path));
        return entry == null ? null : entry.getAsString("file_id");
    }

    /**
     * Matches the sync broadcast: action ServiceActions.ACTION_SYNC, data the synced query uri,
     * extra "state" (0 started, 1 ended) and, after a failure, "error".
     */
    public static IntentFilter getSyncBroadcastFilter() {
        IntentFilter filter = new IntentFilter(ServiceActions.ACTION_SYNC);
        filter.addDataScheme("content");
        filter.addDataAuthority(EkpKssProvider.getAuthority(), null);
        return filter;
    }

    // ------------------------------------------------------------------ setup

    @Override
    protected int registerMatch(UriMatcher matcher, int code) {
        mMatch = code;
        String path = "path";
        matcher.addURI(mAuthority, path, code + PATH);
        for (int i = 0; i < MAX_DEPTH; i++) {
            path += "/*";
            matcher.addURI(mAuthority, path, code + PATH);
        }
        matcher.addURI(mAuthority, "kss", code + KSS);
        matcher.addURI(mAuthority, "favorite", code + FAVORITE);
        matcher.addURI(mAuthority, "file_task", code + FILE_TASK);
        matcher.addURI(mAuthority, "file_task/#", code + FILE_TASK_ID);
        matcher.addURI(mAuthority, "folder", code + FOLDER);
        return CODE_COUNT;
    }

    @Override
    protected void registerSQLiteOpenHelper(SparseArray list) {
        if (mOpenHelper == null) {
            // favorite's triggers sit on entities, so entities is created first.
            mOpenHelper = new DatabaseHelper(mContext, DATABASE, DB_VERSION,
                    new EntitiesTable("entities"), new FoldersTable("folders"),
                    new FavoriteTable("favorite"), DBTask.BUILDER);
        }
        for (int i = 0; i < CODE_COUNT; i++) {
            list.put(mMatch + i, mOpenHelper);
        }
    }

    @Override
    protected String[] getCallMathed() {
        return CALL_METHODS;
    }

    @Override
    protected boolean isSupportBulkInsert(int match) {
        return match - mMatch == PATH;
    }

    @Override
    protected void shutdown() {
        if (mOpenHelper != null) {
            mOpenHelper.close();
            mOpenHelper = null;
        }
        if (sInstance == this) {
            sInstance = null;
        }
    }

    // ------------------------------------------------------------------ requests

    @Override
    public Cursor query(SQLiteDatabase db, int match, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        Cursor c;
        switch (match - mMatch) {
        case PATH:
            FileQuery query = new FileQuery(uri);
            query.applySelection(mResolver, projection, selection, selectionArgs, false);
            c = db.query(ENTITY_VIEW, query.getProjection(), query.getSelection(),
                    query.getSelectionArgs(), null, null, sortOrder, query.getLimit());
            if (query.notifyByUri != RefreshMode.NOT_DO) {
                c.setNotificationUri(mResolver, query.getNotifyUri(mResolver, c));
                c.moveToPosition(-1);
            }
            if (query.refreshMode != RefreshMode.NOT_DO) {
                requestRefresh(uri);
            }
            return c;
        case KSS:
            c = db.query(FAVORITE_VIEW, projection, selection, selectionArgs, null, null,
                    sortOrder);
            c.setNotificationUri(mResolver, KssFile.getContentUri());
            return c;
        case FAVORITE:
            c = db.query("favorite", projection, selection, selectionArgs, null, null, sortOrder);
            c.setNotificationUri(mResolver, KssFile.getContentUri());
            return c;
        case FILE_TASK:
        case FILE_TASK_ID:
            return db.query("kss_file_task", projection, taskWhere(match, uri, selection),
                    selectionArgs, null, null, sortOrder);
        case FOLDER:
            return db.query("folders", projection, selection, selectionArgs, null, null,
                    sortOrder);
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(SQLiteDatabase db, int match, Uri uri, ContentValues values) {
        String table;
        switch (match - mMatch) {
        case FAVORITE:
            table = "favorite";
            break;
        case FILE_TASK:
            table = "kss_file_task";
            break;
        case FOLDER:
            table = "folders";
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        long id = db.insert(table, null, values);
        if (id <= 0) {
            return null;
        }
        if (match - mMatch == FAVORITE) {
            notifyChange(KssFile.getContentUri());
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(SQLiteDatabase db, int match, Uri uri, ContentValues[] values) {
        return saveChildren(db, FileQuery.getPathFromUri(uri), values);
    }

    @Override
    public int update(SQLiteDatabase db, int match, Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        int count;
        switch (match - mMatch) {
        case PATH:
            ContentValues entry = findEntity(db, collatePath(FileQuery.getPathFromUri(uri)));
            if (entry == null) {
                return 0;
            }
            count = db.update("entities", values,
                    DbUtils.concatWhere("_id=" + entry.getAsLong("_id"), selection),
                    selectionArgs);
            if (count > 0) {
                notifyChange(KssFile.getContentUri());
            }
            return count;
        case FILE_TASK:
        case FILE_TASK_ID:
            return db.update("kss_file_task", values, taskWhere(match, uri, selection),
                    selectionArgs);
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public int delete(SQLiteDatabase db, int match, Uri uri, String selection,
            String[] selectionArgs) {
        switch (match - mMatch) {
        case PATH:
            return deletePath(db, collatePath(FileQuery.getPathFromUri(uri)));
        case FAVORITE:
            int count = db.delete("favorite", selection, selectionArgs);
            if (count > 0) {
                notifyChange(KssFile.getContentUri());
            }
            return count;
        case FILE_TASK:
        case FILE_TASK_ID:
            return db.delete("kss_file_task", taskWhere(match, uri, selection), selectionArgs);
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public String getType(Uri uri, int match) {
        switch (match - mMatch) {
        case PATH:
            return "vnd.android.cursor.dir/" + mAuthority + ".path";
        case KSS:
            return "vnd.android.cursor.dir/" + mAuthority + ".kss";
        case FAVORITE:
            return "vnd.android.cursor.dir/" + mAuthority + ".favorite";
        case FILE_TASK:
            return "vnd.android.cursor.dir/" + mAuthority + ".file_task";
        case FILE_TASK_ID:
            return "vnd.android.cursor.item/" + mAuthority + ".file_task";
        case FOLDER:
            return "vnd.android.cursor.dir/" + mAuthority + ".folder";
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("status_busy".equals(method)) {
            stateIdle(false);
        } else if ("status_idle".equals(method)) {
            getStateHandler().sendEmptyMessage(1);
        } else if ("refresh_path".equals(method)) {
            requestRefresh(forced(Uri.parse(arg)));
        } else {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            String path = collatePath(arg);
            if ("delete".equals(method)) {
                deletePath(db, path);
            } else if ("mkdir".equals(method)) {
                mkdir(db, path);
            } else if ("move".equals(method) || "copy".equals(method)) {
                String to = collatePath(extras.getString("des_dir") + "/"
                        + extras.getString("des_name"));
                if ("move".equals(method)) {
                    move(db, path, to);
                } else {
                    copy(db, path, to);
                }
            } else {
                return super.call(method, arg, extras);
            }
        }
        return null;
    }

    private String taskWhere(int match, Uri uri, String selection) {
        if (match - mMatch == FILE_TASK_ID) {
            return DbUtils.concatWhere("_id=" + ContentUris.parseId(uri), selection);
        }
        return selection;
    }

    // ------------------------------------------------------------------ refresh and notification

    private void requestRefresh(Uri uri) {
        Intent intent = new Intent(mContext, EkpKssService.class);
        intent.setAction(KssFileInfoService.ACTION_REFRESH);
        intent.setData(uri);
        mContext.startService(intent);
    }

    /**
     * The query uri with refresh FORCE: a path the provider is told to refresh is fetched even
     * when its last sync is still fresh.
     */
    private static Uri forced(Uri uri) {
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String key : uri.getQueryParameterNames()) {
            if (!"refresh".equals(key)) {
                builder.appendQueryParameter(key, uri.getQueryParameter(key));
            }
        }
        return builder.appendQueryParameter("refresh", RefreshMode.FORCE.toString()).build();
    }

    private synchronized StateHandler getStateHandler() {
        if (mStateHandler == null) {
            mStateHandler = new StateHandler(this, DbHandleThread.getInstance().getLooper());
        }
        return mStateHandler;
    }

    /**
     * Not idle (the list is scrolling): changes are noted and their notifications sent once it
     * is idle again.
     */
    void stateIdle(boolean idle) {
        Uri[] pending;
        synchronized (mPendingNotify) {
            mIdle = idle;
            if (!idle || mPendingNotify.isEmpty()) {
                return;
            }
            pending = mPendingNotify.toArray(new Uri[mPendingNotify.size()]);
            mPendingNotify.clear();
        }
        for (Uri uri : pending) {
            mResolver.notifyChange(uri, null, false);
        }
    }

    private void notifyChange(Uri uri) {
        synchronized (mPendingNotify) {
            if (!mIdle) {
                mPendingNotify.add(uri);
                return;
            }
        }
        mResolver.notifyChange(uri, null, false);
    }

    // ------------------------------------------------------------------ index

    /**
     * Key of the folder holding path's entry ("" for "/a", "/a" for "/a/b"); null for the root.
     */
    private static String parentKey(String path) {
        if (path.length() == 0) {
            return null;
        }
        return path.substring(0, path.lastIndexOf('/'));
    }

    private static String nameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static Long findFolderId(SQLiteDatabase db, String key) {
        Cursor c = key == null
                ? db.query("folders", new String[] { "fid" }, "parent IS NULL", null, null,
                        null, null)
                : db.query("folders", new String[] { "fid" }, "parent=?", new String[] { key },
                        null, null, null);
        try {
            return c.moveToFirst() ? Long.valueOf(c.getLong(0)) : null;
        } finally {
            c.close();
        }
    }

    private static long getFolderId(SQLiteDatabase db, String key) {
        Long fid = findFolderId(db, key);
        if (fid != null) {
            return fid;
        }
        ContentValues values = new ContentValues();
        values.put("parent", key);
        return db.insert("folders", null, values);
    }

    /**
     * The entities row at a collated path, or null when there is none.
     */
    private static ContentValues findEntity(SQLiteDatabase db, String path) {
        Long fid = findFolderId(db, parentKey(path));
        if (fid == null) {
            return null;
        }
        Cursor c = db.query("entities", null, "folder_id=? AND name=?",
                new String[] { String.valueOf(fid), path.length() == 0 ? "" : nameOf(path) },
                null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            ContentValues entry = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, entry);
            return entry;
        } finally {
            c.close();
        }
    }

    /**
     * The folders rows of path and of every folder below it: fid, parent.
     */
    private static Cursor querySubtree(SQLiteDatabase db, String path) {
        return db.query("folders", new String[] { "fid", "parent" },
                "parent=? OR substr(parent, 1, ?)=?",
                new String[] { path, String.valueOf(path.length() + 1), path + "/" },
                null, null, null);
    }

    private static ArrayList<Long> subtreeFolders(SQLiteDatabase db, String path) {
        ArrayList<Long> ids = new ArrayList<Long>();
        Cursor c = querySubtree(db, path);
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /**
     * Removes the entry at path and everything below it; returns the number of entries removed.
     */
    private int deletePath(SQLiteDatabase db, String path) {
        int count = 0;
        db.beginTransaction();
        try {
            count = deleteTree(db, path);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(KssFile.getContentUri());
        }
        return count;
    }

    private static int deleteTree(SQLiteDatabase db, String path) {
        int count = 0;
        if (path.length() > 0) {
            Long fid = findFolderId(db, parentKey(path));
            if (fid != null) {
                count += db.delete("entities", "folder_id=? AND name=?",
                        new String[] { String.valueOf(fid), nameOf(path) });
            }
        }
        for (Long fid : subtreeFolders(db, path)) {
            count += db.delete("entities", "folder_id=" + fid, null);
            db.delete("folders", "fid=" + fid, null);
        }
        return count;
    }

    private void mkdir(SQLiteDatabase db, String path) {
        if (path.length() == 0 || findEntity(db, path) != null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("folder_id", getFolderId(db, parentKey(path)));
        values.put("name", nameOf(path));
        values.put("type", 0);
        if (db.insert("entities", null, values) > 0) {
            notifyChange(KssFile.getContentUri());
        }
    }

    /**
     * Renames or moves the entry at from to to, replacing what was there; the folders below a
     * moved folder move with it.
     */
    private void move(SQLiteDatabase db, String from, String to) {
        if (from.length() == 0 || to.length() == 0 || from.equals(to)) {
            return;
        }
        db.beginTransaction();
        try {
            ContentValues entry = findEntity(db, from);
            if (entry == null) {
                return;
            }
            deleteTree(db, to);
            ContentValues values = new ContentValues();
            values.put("folder_id", getFolderId(db, parentKey(to)));
            values.put("name", nameOf(to));
            db.update("entities", values, "_id=" + entry.getAsLong("_id"), null);
            db.execSQL("UPDATE folders SET parent = ? || substr(parent, ?)"
                    + " WHERE parent=? OR substr(parent, 1, ?)=?",
                    new Object[] { to, from.length() + 1, from, from.length() + 1, from + "/" });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(KssFile.getContentUri());
    }

    /**
     * Copies the entry at from, and what lies below it, to to. The copies have no server id
     * until the next sync.
     */
    private void copy(SQLiteDatabase db, String from, String to) {
        if (from.length() == 0 || to.length() == 0 || from.equals(to)) {
            return;
        }
        db.beginTransaction();
        try {
            ContentValues entry = findEntity(db, from);
            if (entry == null) {
                return;
            }
            deleteTree(db, to);
            entry.put("name", nameOf(to));
            copyEntry(db, entry, getFolderId(db, parentKey(to)));
            Cursor folders = querySubtree(db, from);
            try {
                while (folders.moveToNext()) {
                    long newFid = getFolderId(db,
                            to + folders.getString(1).substring(from.length()));
                    Cursor items = db.query("entities", null, "folder_id=" + folders.getLong(0),
                            null, null, null, null);
                    try {
                        while (items.moveToNext()) {
                            ContentValues item = new ContentValues();
                            DatabaseUtils.cursorRowToContentValues(items, item);
                            copyEntry(db, item, newFid);
                        }
                    } finally {
                        items.close();
                    }
                }
            } finally {
                folders.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(KssFile.getContentUri());
    }

    private static void copyEntry(SQLiteDatabase db, ContentValues entry, long folderId) {
        entry.remove("_id");
        entry.putNull("file_id");
        entry.put("folder_id", folderId);
        db.insert("entities", null, entry);
    }

    /**
     * Makes the listing of the folder at path the given entries: each needs "name" and "type"
     * (0 folder, 1 file) and may carry the other entities columns (file_id, sha1, size,
     * create_time, modify_time, rev, power, is_manager, share_state, ...). An entry already
     * there under that name is updated in place, so it keeps its favourite; entries not given
     * are removed with everything below them, except the share root. Returns how many entries
     * changed.
     */
    private int saveChildren(SQLiteDatabase db, String path, ContentValues[] values) {
        String key = collatePath(path);
        int changed = 0;
        db.beginTransaction();
        try {
            long fid = getFolderId(db, key);
            HashMap<String, ContentValues> existing = new HashMap<String, ContentValues>();
            Cursor c = db.query("entities", null, "folder_id=" + fid, null, null, null, null);
            try {
                while (c.moveToNext()) {
                    ContentValues row = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, row);
                    existing.put(row.getAsString("name"), row);
                }
            } finally {
                c.close();
            }
            for (ContentValues given : values) {
                String name = given.getAsString("name");
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                ContentValues row = toRow(given, fid);
                ContentValues old = existing.remove(name);
                if (old == null) {
                    db.insert("entities", null, row);
                    changed++;
                } else if (differs(old, row)) {
                    if (old.getAsInteger("type") == 0 && row.getAsInteger("type") != 0) {
                        for (Long sub : subtreeFolders(db, key + "/" + name)) {
                            db.delete("entities", "folder_id=" + sub, null);
                            db.delete("folders", "fid=" + sub, null);
                        }
                    }
                    db.update("entities", row, "_id=" + old.getAsLong("_id"), null);
                    changed++;
                }
            }
            for (String name : existing.keySet()) {
                // The share root is a fixed entry of the root, not part of its listing.
                if (!KssFolder.getShareRoot().equals(key + "/" + name)) {
                    changed += deleteTree(db, key + "/" + name);
                }
            }
            if (changed > 0) {
                updateSummary(db, key, fid);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (changed > 0) {
            notifyChange(KssFile.getContentUri());
        }
        return changed;
    }

    /**
     * The row stored for a given entry: booleans as 0/1, and for a file its "/ext/" extension and
     * a 1 in each category count column it falls in.
     */
    private static ContentValues toRow(ContentValues given, long folderId) {
        ContentValues row = new ContentValues(given);
        for (Map.Entry<String, Object> e : given.valueSet()) {
            if (e.getValue() instanceof Boolean) {
                row.put(e.getKey(), ((Boolean) e.getValue()) ? 1 : 0);
            }
        }
        row.remove("_id");
        row.put("folder_id", folderId);
        Integer type = given.getAsInteger("type");
        row.put("type", type == null ? 0 : type);
        if (row.getAsInteger("type") == 1) {
            String name = given.getAsString("name");
            int dot = name.lastIndexOf('.');
            String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
            row.put("extension", "/" + ext + "/");
            Long size = given.getAsLong("size");
            FileCategory category = FileCategory.getInstance();
            int[] types = category.getTypeIdsByExtension(ext);
            String[] columns = category.getTypeNames();
            int[] limits = category.getSizeLimits();
            for (int i = 0; i < columns.length; i++) {
                boolean in = false;
                for (int t : types) {
                    in |= t == i;
                }
                in &= limits[i] == 0 || (size != null && size >= limits[i]);
                row.put(columns[i], in ? 1 : 0);
            }
        }
        return row;
    }

    private static boolean differs(ContentValues old, ContentValues row) {
        for (Map.Entry<String, Object> e : row.valueSet()) {
            Object was = old.get(e.getKey());
            Object now = e.getValue();
            if (!TextUtils.equals(was == null ? null : String.valueOf(was),
                    now == null ? null : String.valueOf(now))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes into the folder's own row how many entries and files it holds, how many of its
     * files fall in each category, and up to PREVIEW_COUNT "sha1:name" previews per category.
     */
    private static void updateSummary(SQLiteDatabase db, String key, long fid) {
        FileCategory category = FileCategory.getInstance();
        String[] types = category.getTypeNames();
        String[] previews = category.getPrePrefixes();
        int[] counts = new int[types.length];
        StringBuilder[] lines = new StringBuilder[types.length];
        int[] lineCounts = new int[types.length];
        int total = 0;
        int files = 0;
        Cursor c = db.query("entities", null, "folder_id=" + fid, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                total++;
                if (c.getInt(c.getColumnIndexOrThrow("type")) != 1) {
                    continue;
                }
                files++;
                for (int i = 0; i < types.length; i++) {
                    if (c.getInt(c.getColumnIndexOrThrow(types[i])) <= 0) {
                        continue;
                    }
                    counts[i]++;
                    if (lineCounts[i] < PREVIEW_COUNT) {
                        if (lines[i] == null) {
                            lines[i] = new StringBuilder();
                        } else {
                            lines[i].append('\n');
                        }
                        lines[i].append(c.getString(c.getColumnIndexOrThrow("sha1")))
                                .append(':').append(c.getString(c.getColumnIndexOrThrow("name")));
                        lineCounts[i]++;
                    }
                }
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("_count", total);
        values.put("file_count", files);
        for (int i = 0; i < types.length; i++) {
            values.put(types[i], counts[i]);
            values.put(previews[i], lines[i] == null ? null : lines[i].toString());
        }
        Long parent = findFolderId(db, parentKey(key));
        if (parent != null) {
            db.update("entities", values, "folder_id=? AND name=?",
                    new String[] { String.valueOf(parent), key.length() == 0 ? "" : nameOf(key) });
        }
    }
}
