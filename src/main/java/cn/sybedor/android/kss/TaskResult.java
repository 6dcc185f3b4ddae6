package cn.sybedor.android.kss;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sybedor.client.EkpSybedorApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Future;

/**
 * One sync job of KssFileInfoService. run() does the job's own fetch and then reports state 7;
 * the child tasks it asks for are submitted with this task as their listener, and when the last
 * one completes the task reaches state 15. Either way it then completes: its DBTask row is closed,
 * a notifying query gets the sync broadcast, and every listener is told.
 */
public abstract class TaskResult implements Runnable, OnCompleteListener {
    protected final KssFileInfoService service;
    protected final String name;
    protected final Context context;
    protected final FileInfoStore store;
    /** Bookkeeping row of this task; "type" tells what to fetch. */
    protected final DBTask extras;
    /** The request, or null for a cursor task. */
    protected final FileQuery query;
    protected final int syncMode;
    protected boolean changed;
    protected Exception exception;

    private final TaskResult parent;
    private final ArrayList listeners = new ArrayList();
    private Future future;
    private volatile boolean started;
    private int pending;

    protected TaskResult(KssFileInfoService service, String name, Uri uri,
            OnCompleteListener listener, DBTask task, int syncMode) {
        this.service = service;
        this.name = name;
        this.context = service.getContext();
        this.store = new FileInfoStore(context);
        this.extras = task;
        this.query = uri == null ? null : new FileQuery(uri);
        this.syncMode = syncMode;
        this.parent = listener instanceof TaskResult ? (TaskResult) listener : null;
        if (listener != null)
            listeners.add(listener);
    }

    protected EkpSybedorApi getApi() {
        return service.getApi(name);
    }

    public int getSyncMode() {
        return syncMode;
    }

    public synchronized boolean isCancelled() {
        return future != null && future.isCancelled();
    }

    synchronized void setFuture(Future f) {
        future = f;
    }

    /**
     * AUTO runs only when the DBTask row is missing or expired; a task that does not run takes
     * its children from the local store instead.
     */
    boolean needRefresh() {
        RefreshMode mode = query == null ? RefreshMode.AUTO : query.refreshMode;
        if (mode == RefreshMode.FORCE)
            return true;
        if (mode == RefreshMode.NOT_DO)
            return false;
        extras.syncWithDB(context);
        return extras.isNeedRefresh();
    }

    /**
     * Used instead of run() when the local data is fresh.
     */
    void skip() {
        loadChildPaths();
        changed = true;
        onTaskStateChanged(7, this);
    }

    protected void onTaskStateChanged(int state, TaskResult task) {
        if (state == 7) {
            queueChildren();
        } else if (state == 15) {
            complete();
        }
    }

    final void queueChildren() {
        Collection children = isCancelled() ? null : getChildTasks();
        if (children == null || children.isEmpty()) {
            complete();
            return;
        }
        synchronized (this) {
            pending += children.size();
        }
        for (Object child : children) {
            service.submitTask((TaskResult) child, true);
        }
    }

    @Override
    public void onComplete(TaskResult result, boolean success) {
        boolean last;
        synchronized (this) {
            last = --pending == 0;
        }
        if (last)
            onTaskStateChanged(15, this);
    }

    private void complete() {
        service.removeTask(this);
        boolean success = exception == null;
        if (started)
            extras.commitEnd(context, success);
        notifySync(1);
        Object[] all;
        synchronized (listeners) {
            all = listeners.toArray();
        }
        for (Object l : all)
            ((OnCompleteListener) l).onComplete(this, success);
    }

    private void notifySync(int state) {
        if (query != null && query.notify) {
            Intent intent = new Intent(EkpKssService.ACTION_SYNC, query.uri);
            intent.putExtra(EkpKssService.EXTRA_STATE, state);
            if (exception != null)
                intent.putExtra(EkpKssService.EXTRA_ERROR, exception);
            context.sendBroadcast(intent);
        }
    }

    protected boolean isSameTask(TaskResult other) {
        return other != null && android.text.TextUtils.equals(name, other.name);
    }

    protected boolean isEquivalent(TaskResult other) {
        return isSameTask(other);
    }

    /**
     * Whether an equivalent task submitted now may be merged into this queued one: only before
     * this one begins (once begun it may have fetched before the change the new one is for), and
     * a forced refresh only into a forced one (another may skip its fetch).
     */
    synchronized boolean canMerge(TaskResult other) {
        return !started && (future == null || !future.isDone())
                && (other.query == null || other.query.refreshMode != RefreshMode.FORCE
                        || query != null && query.refreshMode == RefreshMode.FORCE);
    }

    /**
     * Called on a queued task when an equivalent one is submitted: its listeners are told when
     * this one completes.
     */
    protected void mergeFrom(TaskResult other) {
        synchronized (listeners) {
            listeners.addAll(other.listeners);
        }
    }

    public abstract String getKey();

    protected abstract Collection getChildTasks();

    protected boolean isShareMode() {
        return extras.isForShare();
    }

    protected boolean isRoot() {
        return parent == null;
    }

    protected void loadChildPaths() {
    }

    /**
     * Subclasses call this first, then fetch, then report state 7.
     */
    @Override
    public void run() {
        started = true;
        extras.commitStart(context);
        notifySync(0);
    }
}
