/*
 * Syncs file or share metadata incrementally from a server cursor, as one node in a TaskResult
 * tree. run fetches the changes since the cursor, saves them through the store and keeps the
 * changed child paths. If there are any, the task resubmits itself so getChildTasks can fan out
 * one FileInfoSyncTask per path; otherwise it reports state 7 at once. Later calls to
 * getChildTasks either chain a CursorSyncTask for a newer stored cursor or, without a cursor, fall
 * back to a full listing of the share root or "/".
 */
package cn.sybedor.android.kss;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.http.util.LangUtils;

import com.sybedor.client.EkpSybedorApi;
import com.sybedor.client.model.ResultInfo;
import com.sybedor.log.Logger;

public class CursorSyncTask extends TaskResult {

    private final String cursor;
    protected final boolean share;

    /**
     * queued turns true once the per-path child tasks are built, so that fan-out happens only once
     * per task.
     */
    private boolean queued;
    private boolean finished;
    /**
     * Paths of changed children returned by the store; null or empty means there is nothing to fan
     * out.
     */
    private ArrayList pendingPaths;
    /**
     * File cursor from the latest file-change response, persisted only when the task reports state
     * 7.
     */
    private String nextCursor;

    public CursorSyncTask(KssFileInfoService service, String name,
            String cursor, boolean share, Uri extras,
            OnCompleteListener listener, int syncMode) {
        super(service, name, extras, listener,
                createTask(cursor, share), syncMode);
        this.cursor = cursor;
        queued = false;
        finished = false;
        this.share = share;
    }

    private static DBTask createTask(String cursor, boolean share) {
        // Rooted at "/", with the share diff type for share and the file diff type otherwise.
        return new DBTask("/", share ? DBTask.TYPE_SHAREDIFF : DBTask.TYPE_FILEDIFF, cursor);
    }

    private Collection buildChildTasks() {
        ArrayList tasks = new ArrayList(pendingPaths.size());
        Iterator it = pendingPaths.iterator();
        while (it.hasNext()) {
            String path = (String) it.next();
            // Each changed path becomes its own FileInfoSyncTask over depths 0 to 0x7f with forced
            // refresh, and this task is its completion listener.
            Uri uri = FileQuery.buildUri(path, 0, 0x7f,
                    FileType.ALL, 4, -1, null,
                    0, 2, null, RefreshMode.FORCE,
                    false, -1, null);
            tasks.add(new FileInfoSyncTask(service, name,
                    uri, this, getSyncMode()));
        }
        return tasks;
    }

    private Collection buildCursorTasks() {
        ArrayList tasks = new ArrayList();
        // With a cursor and sync-mode bit 1 set, a child is chained only when the service's stored
        // cursor differs. For example, cursor "a" with stored "b" adds a CursorSyncTask for "b"
        // with mode 1, and equal cursors add nothing. With no cursor, or bit 1 clear, a full
        // listing is queued instead.
        if (!TextUtils.isEmpty(cursor)
                && (syncMode & 1) != 0) {
            String newCursor = service.getCursor(share);
            if (!TextUtils.equals(newCursor, cursor)) {
                tasks.add(new CursorSyncTask(service, name, newCursor,
                        share, null, this, 1));
            }
        } else {
            if (share) {
                Uri uri = FileQuery.buildUriNoFilter(KssFolder.getShareRoot(),
                        0, 0x7f, FileType.ALL, 2,
                        RefreshMode.NOT_DO);
                tasks.add(new FileInfoSyncTask(service, name, uri, this,
                        getSyncMode()));
            } else {
                Uri uri = FileQuery.buildUriNoFilter("/",
                        0, 0x7f, FileType.ALL, 1, RefreshMode.NOT_DO);
                tasks.add(new FileInfoSyncTask(service, name, uri, this,
                        getSyncMode()));
            }
        }

        return tasks;
    }

    @Override
    protected synchronized void onTaskStateChanged(int state, TaskResult task) {
        // While per-path children are queued and finished is false, state 15 is reported as 7.
        if (state == 15 && !finished && queued) {
            state = 7;
        }
        super.onTaskStateChanged(state, this);

        // The file cursor is saved only on state 7, so the stored cursor does not move ahead of a
        // sync that has not reached it.
        if (state == 7
                && !TextUtils.isEmpty(nextCursor)) {
            service.saveCursor(false, nextCursor);
        }
    }

    @Override
    protected boolean isSameTask(TaskResult other) {
        // Two cursor tasks match when the base check passes and the cursor (null-safe) and share
        // flag are both equal.
        return super.isSameTask(other) && other != null
                && other instanceof CursorSyncTask && isSameTask((CursorSyncTask) other);
    }

    @Override
    protected boolean isEquivalent(TaskResult other) {
        return isSameTask(other);
    }

    private boolean isSameTask(CursorSyncTask other) {
        return LangUtils.equals(cursor, other.cursor)
                && share == other.share;
    }

    @Override
    public String getKey() {
        // Joins name, share flag and cursor, for example "n@true:c1".
        return name + "@" + share + ":" + cursor;
    }

    @Override
    protected Collection getChildTasks() {
        Collection result;
        // The first call with pending paths builds the per-path tasks; every later call, or a call
        // with nothing pending, builds cursor follow-up or full-listing tasks.
        if (!queued && pendingPaths != null && !pendingPaths.isEmpty()) {
            result = buildChildTasks();
            queued = true;
        } else {
            result = buildCursorTasks();
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes name, cursor and share, the same fields getKey uses.
        int hash = LangUtils.HASH_SEED;
        hash = LangUtils.hashCode(hash, name);
        hash = LangUtils.hashCode(hash, cursor);
        hash = LangUtils.hashCode(hash, share);
        return hash;
    }

    @Override
    protected boolean isShareMode() {
        return share;
    }

    @Override
    public void run() {
        super.run();
        EkpSybedorApi api = getApi();
        if (api == null)
            return;

        try {
            // Starts true, so an empty cursor and every uncancelled file-change call count as
            // changed; cancellation clears it.
            boolean fileChanged = true;
            if (share) {
                ResultInfo result = api.getSharedFileChanges(cursor);
                if (!isCancelled()) {
                    // Children are saved and turned into pending paths only when syncing from an
                    // existing cursor, and for shares only if the store reports a change.
                    if (!TextUtils.isEmpty(cursor)) {
                        fileChanged = store.saveChildren(context.getContentResolver(),
                                result.detail.children);
                        if (fileChanged) {
                            pendingPaths = store.getChildPaths(result.detail.children);
                        }
                    }
                    if (!TextUtils.isEmpty(result.title)) {
                        // The share cursor arrives in result.title and is saved at once, while the
                        // file cursor in result.url waits in nextCursor until completion.
                        service.saveCursor(true, result.title);
                    }
                } else {
                    fileChanged = false;
                }
            } else {
                ResultInfo result = api.getFileChanges(cursor, true);
                if (!isCancelled()) {
                    if (!TextUtils.isEmpty(cursor)) {
                        pendingPaths = store.getChildPaths(result.detail.children);
                    }
                    if (!TextUtils.isEmpty(result.url)) {
                        nextCursor = result.url;
                    }
                } else {
                    fileChanged = false;
                }
            }
            changed = fileChanged;
        } catch (Exception e) {
            exception = e;
            Logger.warnWithThrowableLevel("KssCursorSyncTask",
                    "Meet exception when sync file info by cursor", e);
        } finally {
            // Also runs after an exception. With nothing to fan out, the task reports state 7
            // here; otherwise it goes back to the service, where getChildTasks can build the
            // per-path children.
            if (pendingPaths == null || pendingPaths.isEmpty()) {
                onTaskStateChanged(7, this);
            } else {
                service.submitTask(this, false);
            }
            setFuture(null);
        }
    }

    @Override
    public String toString() {
        return "KssCursorSyncTask{syncMode=" + syncMode + " cursor=" + cursor
                + " share=" + share + "}";
    }

}
