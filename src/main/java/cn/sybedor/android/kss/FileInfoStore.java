package cn.sybedor.android.kss;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.sybedor.client.model.FileInfo;
import com.sybedor.client.model.GroupInfo;
import com.sybedor.client.model.ItemListInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes what a sync task fetched into FileProvider's tables. A full listing replaces a folder's
 * entries (a bulkInsert on its path Uri); a partial one is merged into them. Each save returns
 * whether anything changed and adds the paths of the folders it saved to childPaths.
 */
class FileInfoStore {

    private final ContentResolver mResolver;
    /** share_state given to the entries saved by this store. */
    private int mShareState = 0;

    FileInfoStore(Context context) {
        mResolver = context.getContentResolver();
    }

    private ContentValues toValues(FileInfo info) {
        ContentValues values = new ContentValues();
        values.put("name", info.name);
        values.put("type", info.isFolder() ? 0 : 1);
        values.put("file_id", info.fileId);
        values.put("sha1", info.sha1);
        values.put("size", info.size);
        // Times in seconds, as the list rows read them.
        if (info.createTime != null)
            values.put("create_time", info.createTime.getTime() / 1000);
        if (info.modifyTime != null)
            values.put("modify_time", info.modifyTime.getTime() / 1000);
        values.put("rev", info.rev);
        values.put("power", info.power);
        values.put("is_manager", GroupInfo.parseBoolean(info.manager) ? 1 : 0);
        values.put("share_state", mShareState);
        return values;
    }

    private static Uri pathUri(String folder) {
        return Uri.withAppendedPath(KssFile.getPathBaseUri(),
                Uri.encode(FileProvider.collatePath(folder), "/"));
    }

    private boolean save(String folder, List values) {
        return mResolver.bulkInsert(pathUri(folder),
                (ContentValues[]) values.toArray(new ContentValues[values.size()])) > 0;
    }

    /**
     * Adds or updates the given entries of a folder and keeps the others.
     */
    private boolean merge(String folder, List values) {
        LinkedHashMap all = new LinkedHashMap();
        Uri uri = FileQuery.buildUriNoFilter(folder, 1, 1, FileType.ALL, 4, RefreshMode.NOT_DO);
        Cursor c = mResolver.query(uri, KssFile.PROJECTION_NORMAL, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    ContentValues row = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, row);
                    row.remove("_id");
                    row.remove("folder_id");
                    row.remove("path");
                    row.remove("favorite");
                    all.put(row.getAsString("name"), row);
                }
            } finally {
                c.close();
            }
        }
        for (Object o : values) {
            ContentValues v = (ContentValues) o;
            if (v.containsKey("deleted"))
                all.remove(v.getAsString("name"));
            else
                all.put(v.getAsString("name"), v);
        }
        return save(folder, new ArrayList(all.values()));
    }

    /**
     * Entries flagged deleted are removed from their folders.
     */
    private boolean mergeByParent(String root, Collection infos, HashSet childPaths) {
        LinkedHashMap byParent = new LinkedHashMap();
        for (Object o : infos) {
            FileInfo info = (FileInfo) o;
            String path = root + info.path;
            String parent = new File(path).getParent();
            List list = (List) byParent.get(parent);
            if (list == null) {
                list = new ArrayList();
                byParent.put(parent, list);
            }
            ContentValues v = toValues(info);
            if (info.deleted)
                v.put("deleted", true);
            list.add(v);
            if (info.isFolder() && !info.deleted && childPaths != null)
                childPaths.add(path);
        }
        boolean changed = false;
        for (Object o : byParent.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            mkdirs((String) e.getKey());
            int state = shareStateOf((String) e.getKey());
            for (Object v : (List) e.getValue())
                ((ContentValues) v).put("share_state", state);
            changed |= merge((String) e.getKey(), (List) e.getValue());
        }
        return changed;
    }

    /**
     * Adds an entry for each folder on the way to folder that the index does not hold yet, so
     * the folder's summary has a row to go to.
     */
    private void mkdirs(String folder) {
        String path = "";
        for (String name : FileProvider.collatePath(folder).split("/")) {
            if (name.length() == 0)
                continue;
            path += "/" + name;
            EkpKssProvider.callProvider(mResolver, EkpKssProvider.getCallUri(), "mkdir", path,
                    null);
        }
    }

    /**
     * The groups are the root's folders: "/" + name, whose id is the group folder's.
     */
    boolean saveGroups(List groups, HashSet childPaths) {
        if (groups == null)
            return false;
        EkpGroup.rebuild(mResolver, groups);
        ArrayList values = new ArrayList();
        for (Object o : groups) {
            GroupInfo group = (GroupInfo) o;
            FileInfo folder = group.folderInfo != null ? group.folderInfo : new FileInfo();
            ContentValues v = toValues(folder);
            v.put("name", group.name);
            v.put("type", 0);
            v.put("power", group.power);
            v.put("is_manager", group.manage ? 1 : 0);
            v.put("share_state", group.personal ? 0 : 1);
            values.add(v);
            childPaths.add("/" + group.name);
        }
        return save("/", values);
    }

    /**
     * The entries take the folder's own share_state (a group's folder is 1, the personal one 0)
     * unless saveShareFolder set one.
     */
    boolean saveFolder(FileInfo folder, HashSet childPaths) {
        if (mShareState == 0)
            mShareState = shareStateOf(folder.path);
        ArrayList values = new ArrayList();
        for (Object o : folder.children) {
            FileInfo child = (FileInfo) o;
            values.add(toValues(child));
            if (child.isFolder())
                childPaths.add(new File(folder.path, child.name).getPath());
        }
        return save(folder.path, values);
    }

    private int shareStateOf(String path) {
        Uri uri = FileQuery.buildUriNoFilter(path, 0, 0, FileType.ALL, 4, RefreshMode.NOT_DO);
        Cursor c = mResolver.query(uri, new String[] { "share_state" }, null, null, null);
        if (c == null)
            return 0;
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * A filtered listing holds only the matching files, so they are merged into their folders.
     */
    boolean saveFileList(List files, String rootPath, int filterType, HashSet childPaths) {
        return files != null && mergeByParent("", files, childPaths);
    }

    /**
     * A listing of a shared folder: its entries are stored as shared. False when there is none.
     */
    boolean saveShareFolder(ContentResolver cr, FileInfo folder) {
        mShareState = -1;
        return folder != null && folder.children != null;
    }

    /**
     * The share root: one folder per sharing user's space ("/" + space + "/" + name below the
     * root), which holds what that user shares. The users and their folders are kept too.
     */
    boolean saveShares(KssFileInfoService service, ItemListInfo info, HashSet childPaths) {
        if (info == null || info.items == null)
            return false;
        mShareState = -1;
        Uri users = KssShareUser.getContentUri();
        Uri folders = Uri.withAppendedPath(EkpKssProvider.getAuthorityUri(),
                KssShareFolder.CONTENT_NAME);
        mResolver.delete(users, null, null);
        mResolver.delete(folders, null, null);
        String root = KssFolder.getShareRoot();
        ArrayList spaceFolders = new ArrayList();
        LinkedHashMap spaces = new LinkedHashMap();
        for (Object o : info.items) {
            FileInfo item = (FileInfo) o;
            String space = KssShareFolder.getUserSpace(root + item.path);
            List shared = (List) spaces.get(space);
            ContentValues v = new ContentValues();
            v.put("s_user_id", item.root);
            if (shared == null) {
                shared = new ArrayList();
                spaces.put(space, shared);
                FileInfo folder = new FileInfo();
                folder.name = space;
                folder.type = "folder";
                spaceFolders.add(toValues(folder));
                v.put("name", space);
                mResolver.insert(users, v);
            }
            v.put("space", space);
            v.put("name", item.name);
            v.put("file_id", item.fileId);
            mResolver.insert(folders, v);
            shared.add(toValues(item));
            if (item.isFolder())
                childPaths.add(root + item.path);
        }
        boolean changed = save(root, spaceFolders);
        for (Object o : spaces.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            changed |= save(root + "/" + e.getKey(), (List) e.getValue());
        }
        return changed;
    }

    /**
     * Entries a cursor reported as changed or deleted, merged into their folders.
     */
    boolean saveChildren(ContentResolver cr, List children) {
        return children != null && mergeByParent("", children, null);
    }

    /**
     * The folders holding the given entries, each once.
     */
    ArrayList getChildPaths(List children) {
        ArrayList paths = new ArrayList();
        if (children != null) {
            for (Object o : children) {
                String parent = new File(((FileInfo) o).path).getParent();
                if (!paths.contains(parent))
                    paths.add(parent);
            }
        }
        return paths;
    }
}
