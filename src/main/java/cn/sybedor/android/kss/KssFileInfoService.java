package cn.sybedor.android.kss;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.sybedor.client.EkpSybedorApi;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the local file tables in step with the server. ACTION_REFRESH (data: a FileQuery uri,
 * extra "account", else the current account) starts a FileInfoSyncTask; a push cursor starts a
 * CursorSyncTask. Tasks run one at a time on their own thread; a task equal to one queued and not
 * begun yet is merged into it.
 */
public class KssFileInfoService extends AbsKssSubService implements OnCompleteListener {
    public static final String ACTION_REFRESH = "KssFileInfoService.REFRESH";

    private final ArrayList mTasks = new ArrayList();
    private ExecutorService mExecutor;
    private CursorReceiver mCursorReceiver;

    KssFileInfoService(EkpKssService service) {
        super(service, "kss_file_info", false);
    }

    Context getContext() {
        return mService;
    }

    EkpSybedorApi getApi(String account) {
        KssAccountService accounts = (KssAccountService) mService
                .getSubService(KssAccountService.class);
        return accounts == null ? null : accounts.getAccountClient(account);
    }

    private String getCurrentAccount() {
        KssAccountService accounts = (KssAccountService) mService
                .getSubService(KssAccountService.class);
        return accounts == null ? null : accounts.getCurrentAccount();
    }

    @Override
    public void getNeedHandleAction(Set actions) {
        actions.add(ACTION_REFRESH);
    }

    @Override
    public void onReceiveAction(Intent intent) {
        Uri uri = intent.getData();
        if (!ACTION_REFRESH.equals(intent.getAction()) || uri == null)
            return;
        String account = intent.getStringExtra("account");
        if (TextUtils.isEmpty(account))
            account = getCurrentAccount();
        if (!TextUtils.isEmpty(account))
            submitTask(new FileInfoSyncTask(this, account, uri, this, 0), true);
    }

    @Override
    public void onCreate() {
        // An initial sync (step 1) does not outlive the service that ran it.
        for (String step : new String[] { "file_synced", "share_synced" })
            if (mPreferences.getInt(step, 0) == 1)
                mPreferences.edit().putInt(step, 0).commit();
        mCursorReceiver = new CursorReceiver(this);
        mService.registerReceiver(mCursorReceiver, new IntentFilter(KssPushService.ACTION_PUSH));
        startInitialSync();
    }

    @Override
    public void onLogined(String account) {
        startInitialSync();
    }

    /**
     * At sync step 0 (never synced) starts the initial sync, whose end sets step 2, from which on
     * CursorReceiver starts a diff for each pushed cursor.
     */
    private void startInitialSync() {
        for (boolean share : new boolean[] { false, true })
            if (mPreferences.getInt(share ? "share_synced" : "file_synced", 0) == 0)
                syncDiff(share);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCursorReceiver != null) {
            mService.unregisterReceiver(mCursorReceiver);
            mCursorReceiver = null;
        }
        synchronized (this) {
            if (mExecutor != null) {
                mExecutor.shutdownNow();
                mExecutor = null;
            }
        }
    }

    @Override
    public long needKeepService() {
        synchronized (mTasks) {
            return mTasks.isEmpty() ? 0 : -1;
        }
    }

    String getCursor(boolean share) {
        return mPreferences.getString(share ? "cursor_curent_share" : "cursor_curent_file", null);
    }

    void saveCursor(boolean share, String cursor) {
        mPreferences.edit().putString(share ? "cursor_curent_share" : "cursor_curent_file", cursor)
                .commit();
    }

    /**
     * Fetches what changed on the server since the stored cursor. Without one this is the initial
     * sync, which stores the current cursor: sync step 1 until it completes.
     */
    void syncDiff(boolean share) {
        String account = getCurrentAccount();
        if (TextUtils.isEmpty(account))
            return;
        String cursor = getCursor(share);
        if (TextUtils.isEmpty(cursor))
            mPreferences.edit().putInt(share ? "share_synced" : "file_synced", 1).commit();
        submitTask(new CursorSyncTask(this, account, cursor, share, null, this, 1), true);
    }

    /**
     * With run false the task has already run and only its children are queued.
     */
    void submitTask(TaskResult task, boolean run) {
        if (!run) {
            task.queueChildren();
            return;
        }
        if (getApi(task.name) == null) {
            task.onTaskStateChanged(15, task);
            return;
        }
        synchronized (mTasks) {
            for (Object o : mTasks) {
                TaskResult queued = (TaskResult) o;
                if (queued.isEquivalent(task) && queued.canMerge(task)) {
                    queued.mergeFrom(task);
                    return;
                }
            }
            mTasks.add(task);
        }
        final TaskResult t = task;
        synchronized (t) {
            t.setFuture(getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    if (t.needRefresh())
                        t.run();
                    else
                        t.skip();
                }
            }));
        }
    }

    void removeTask(TaskResult task) {
        synchronized (mTasks) {
            mTasks.remove(task);
        }
    }

    private synchronized ExecutorService getExecutor() {
        if (mExecutor == null)
            mExecutor = Executors.newSingleThreadExecutor();
        return mExecutor;
    }

    /**
     * The end of the initial sync sets step 2 (diffs may start; a cursor pushed meanwhile is
     * caught up on at once), or after a failure 0, so that the next push tries again.
     */
    @Override
    public void onComplete(TaskResult result, boolean success) {
        if (!(result instanceof CursorSyncTask))
            return;
        boolean share = result.isShareMode();
        String step = share ? "share_synced" : "file_synced";
        if (mPreferences.getInt(step, 0) != 1)
            return;
        mPreferences.edit().putInt(step, success ? 2 : 0).commit();
        String last = mPreferences.getString(share ? "cursor_last_share" : "cursor_last_file", null);
        if (success && !TextUtils.isEmpty(last) && !TextUtils.equals(last, getCursor(share)))
            syncDiff(share);
    }

    @Override
    public void onEventSent(Intent intent) {
    }

    @Override
    public void onReceiveEvent(EventReceiver sender, Intent intent) {
    }
}
