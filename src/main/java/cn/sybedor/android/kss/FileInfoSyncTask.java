/*
 * Syncs one node of the file tree against the server as a TaskResult. The constructor maps the
 * request URI to a DBTask kind. run picks the API call from the request's type extra, saves the
 * answer through the store and collects the child folder paths it reports. getChildTasks turns
 * those paths into further FileInfoSyncTasks, shifting the depth window to each child, so a
 * multi-level request goes down one task per folder. Tasks with the same path, file type and
 * filter count as the same, and merging them joins their child paths.
 */
package cn.sybedor.android.kss;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.LangUtils;

import com.sybedor.client.EkpSybedorApi;
import com.sybedor.client.errors.ApiException;
import com.sybedor.client.model.FileInfo;
import com.sybedor.client.model.ItemListInfo;
import com.sybedor.log.Logger;

public class FileInfoSyncTask extends TaskResult {
    private final String rootPath;
    /**
     * Folder paths gathered by run or loadChildPaths; getChildTasks spawns one child task per
     * entry.
     */
    private final HashSet childPaths;

    public FileInfoSyncTask(KssFileInfoService service, String name,
            Uri request, OnCompleteListener listener, int syncMode) {
        super(service, name, request, listener,
                buildTask(new FileQuery(request)), syncMode);
        // Only request type 0 has a rootPath: the extension filter, used as the
        // listFilesByExtension root.
        rootPath = extras.getInt("type") == 0 ? query.getExtensionFilter() : null;
        childPaths = new HashSet();
    }

    /**
     * Picks the DBTask kind from path, filter and depth. The share root itself gives share info,
     * and a non-share path with an extension filter gives a filtered folder task. Paths below the
     * share root give share metadata. Other paths go by depth: 0 gives group info, 1 gives group
     * file list, and deeper gives metadata.
     */
    private static DBTask buildTask(FileQuery request) {
        String root = request.path;
        String shareRoot = KssFolder.getShareRoot();
        boolean isShareRoot = shareRoot.equals(root);
        // Requiring shareRoot + "/" keeps a sibling such as shareRoot + "x" from counting as
        // inside the share root.
        boolean isSharePath = !isShareRoot && root.startsWith(shareRoot + "/");
        String filter = request.getExtensionFilter();
        boolean filted = !isShareRoot && !isSharePath
                && !TextUtils.isEmpty(filter);
        int method;
        if (isShareRoot) {
            method = DBTask.TYPE_SHAREINFO;
        } else if (filted) {
            method = DBTask.TYPE_FOLDER_FILTER;
        } else if (isSharePath) {
            method = request.depth == 2 ? DBTask.TYPE_SHARE_USER : DBTask.TYPE_SHARE_METADATA;
        } else {
            switch (request.depth) {
                case 0:
                    method = DBTask.TYPE_GROUPINFO;
                    break;
                case 1:
                    method = DBTask.TYPE_GROUPFILELIST;
                    break;
                default:
                    method = DBTask.TYPE_METADATA;
                    break;
            }
        }

        // depth-2 share paths are synced through the share root
        if (method == DBTask.TYPE_SHARE_USER) {
            method = DBTask.TYPE_SHAREINFO;
            root = shareRoot;
        }
        // Only the filtered kind carries the extension filter; every other kind gets null.
        return new DBTask(root, method, filted ? filter
                : null);
    }

    @Override
    protected void loadChildPaths() {
        // Type-0 requests collect nothing here. Others fill childPaths from the folders already
        // stored locally one level below the query path, in localized name order.
        if (extras.getInt("type") == 0) {
            return;
        }
        Uri queryUri = FileQuery.buildUriNoFilter(
                query.path, 1, 1, FileType.FOLDER,
                isShareMode() ? 2 : 1, RefreshMode.NOT_DO);
        Cursor cursor = context.getContentResolver().query(queryUri, null,
                null, null,
                "name COLLATE LOCALIZED ASC");
        if (null == cursor) {
            return;
        }

        try {
            int idxPath = cursor.getColumnIndexOrThrow("path");
            // The loop advances only through moveToNext and ends once the cursor passes the last
            // row; an empty cursor ends at once.
            for (cursor.moveToFirst(); !cursor.isAfterLast();) {
                String path = cursor.getString(idxPath);
                childPaths.add(path);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Compares path, file type, filter type and filter extension, null-safe. The depth window is
     * not compared, so requests for one folder at different depths count as the same task.
     */
    private boolean isSameTask(FileQuery other) {
        return LangUtils.equals(query.path, other.path)
                && LangUtils.equals(query.fileType, other.fileType)
                && query.filterType == other.filterType
                && LangUtils.equals(query.filterExt, other.filterExt);
    }

    @Override
    protected boolean isSameTask(TaskResult other) {
        return super.isSameTask(other) && other != null
                && other instanceof FileInfoSyncTask && isSameTask(((FileInfoSyncTask) other).query);
    }

    @Override
    protected void mergeFrom(TaskResult other) {
        super.mergeFrom(other);

        // A root task keeps only its own child paths; any other task also takes the merged task's
        // paths.
        if (other != null && !isRoot() && other instanceof FileInfoSyncTask) {
            childPaths.addAll(((FileInfoSyncTask) other).childPaths);
        }
    }

    @Override
    protected boolean isEquivalent(TaskResult other) {
        if (other != null && other instanceof FileInfoSyncTask) {
            FileQuery request = other.query;
            // Equivalence is stricter than sameness: depthFrom and depthTo must match too.
            return isSameTask(other) && query.depthFrom == request.depthFrom
                    && query.depthTo == request.depthTo;
        }
        return false;
    }

    @Override
    public String getKey() {
        return name + "@" + query.path;
    }

    @Override
    protected Collection getChildTasks() {
        if (isCancelled())
            return null;

        ArrayList currChildTasks = new ArrayList();
        // An unchanged type-2 request resyncs from the share root over depths 0 to depthTo + depth
        // - 1. For example, depth 3 with depthTo 1 gives 0 to 3.
        if (!changed && extras.getInt("type") == 2) {
            Uri uri = FileQuery.buildUri(KssFolder.getShareRoot(), 0, query.depthTo + query.depth - 1,
                    FileType.ALL, 4, -1, null, 0, 2,
                    null, query.refreshMode, false, -1, null);
            currChildTasks.add(new FileInfoSyncTask(service, name, uri, this, getSyncMode()));
        } else if (changed && !childPaths.isEmpty() && query.depthTo >= 1) {
            Iterator it = childPaths.iterator();
            while (it.hasNext()) {
                String path = (String) it.next();
                // The window shifts by how much deeper the child is. For a query at depth 2 with
                // window 1 to 3, a child at depth 3 gets offset 1 and window 0 to 2.
                int depthOffset = KssFile.getDepth(path) - query.depth;
                int queryFrom = query.depthFrom - depthOffset;
                int queryTo = query.depthTo - depthOffset;
                // With an extension root, every child is queried at depth 0 only.
                if (!TextUtils.isEmpty(rootPath)) {
                    queryTo = queryFrom = 0;
                }
                Uri uri = FileQuery.buildUri(path, queryFrom, queryTo, query.fileType,
                        query.partSelection, -1, null, -1, 2, null, query.refreshMode, false, -1, null);
                currChildTasks.add(new FileInfoSyncTask(service, name, uri, this, getSyncMode()));
            }
        }

        return currChildTasks;
    }

    @Override
    public int hashCode() {
        // Hashes name plus the four fields isSameTask(FileQuery) compares, so tasks that match
        // hash alike.
        int hash = LangUtils.HASH_SEED;
        hash = LangUtils.hashCode(hash, name);
        hash = LangUtils.hashCode(hash, query.path);
        hash = LangUtils.hashCode(hash, query.fileType);
        hash = LangUtils.hashCode(hash, query.filterType);
        hash = LangUtils.hashCode(hash, query.filterExt);
        return hash;
    }

    @Override
    public void run() {
        super.run();
        EkpSybedorApi api = getApi();
        if (api == null) {
            return;
        }

        boolean fileChanged = false;
        try {
            // Stays -1 if reading the extra throws, so the not-found check below cannot take the
            // type-2 branch.
            int requestType = -1;
            try {
                requestType = extras.getInt("type");
                // Paths from an earlier run are dropped so that only this answer's children spawn
                // tasks.
                childPaths.clear();
                switch (requestType) {
                    case 7: {
                        List result = api.getGroupList();
                        fileChanged = store.saveGroups(result, childPaths);
                        break;
                    }
                    case 0: {
                        // Lists files by extension under rootPath and saves them under the
                        // request's filter type.
                        List files = api.listFilesByExtension(rootPath, (long) 0);
                        if (!isCancelled()) {
                            fileChanged = store.saveFileList(files, rootPath, query.filterType, childPaths);
                        }
                        break;
                    }
                    case 1:
                    case 8: {
                        String fid = FileProvider.getFileID(query.path);
                        FileInfo result = api.getFolderInfo(query.path,
                                fid);
                        // A cancelled task, or an answer without children, saves nothing and
                        // leaves fileChanged false.
                        if (!isCancelled() && result.children != null) {
                            fileChanged = store.saveFolder(result, childPaths);
                        }
                        break;
                    }
                    case 2: {
                        ShareUserMap shareMap = KssShareUser.getMap(context.getContentResolver());
                        String userSpace = KssShareFolder.getUserSpace(query.path);
                        // Shared folders are fetched by the owner's real path. The user space
                        // taken from the local path is looked up in the share-user map, and only a
                        // position above 0 goes on to the request.
                        int pos = shareMap.indexOf(userSpace);
                        if (pos > 0) {
                            String userId = shareMap.getUser(pos).getString("s_user_id");
                            String realPath = KssFile.getRealPath(context.getContentResolver(), userSpace, userId,
                                            query.path);
                            String fid = FileProvider.getFileID(realPath);
                            FileInfo result = api.getFolderInfo(realPath, fid);
                            // Both saves must succeed to count as changed, and && skips saveFolder
                            // when saveShareFolder returns false.
                            if (!isCancelled() && store.saveShareFolder(context.getContentResolver(), result)
                                    && store.saveFolder(result, childPaths)) {
                                fileChanged = true;
                            }
                        }
                        break;
                    }
                    case 3:
                    case 4: {
                        ItemListInfo shares = api.getSharedFiles();
                        if (!isCancelled()) {
                            fileChanged = store.saveShares(service, shares, childPaths);
                        }
                        break;
                    }
                    default:
                        break;
                }
                changed = fileChanged;
            } catch (Exception e) {
                // Error code 23, or 22 on a share request, is treated as the target no longer
                // existing. The local entry is then deleted through the provider instead of being
                // recorded as the task's exception.
                if ((e instanceof ApiException && (((ApiException) e).getErrorCode() == 23 || (requestType == 2 && ((ApiException) e).getErrorCode() == 22)))) {
                    Logger.warnWithThrowableLevel("KssFileInfoSyncTask",
                            "Target file/folder not exist.", e);
                    EkpKssProvider.callProvider(context.getContentResolver(),
                            EkpKssProvider.getCallUri(), "delete",
                            query.path, null);
                } else {
                    this.exception = e;
                    Logger.warnWithThrowableLevel("KssFileInfoSyncTask",
                            "Meet exception when sync file info ", e);
                }
            }
        } finally {
            // Runs after success, failure and cancellation alike, so every run that reached the
            // API reports state 7 and clears its future.
            onTaskStateChanged(7, this);
            setFuture(null);
        }
    }

    @Override
    public String toString() {
        return "KssFileInfoSyncTask{syncMode="+syncMode+" uri=" + query.uri + "}";
    }
}
