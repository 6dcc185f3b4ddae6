/*
 * Queues transfer-task requests from binder callers and applies them on one background thread as
 * rows in the transfer content provider. Each public request method packs its arguments, the
 * account and an optional ICallback into a Message, which addAction files in mActionMap under a
 * rising id before posting message 999 to a handler on the "Trans BG Thread". nextAction hands
 * these back in id order, and doAction routes each one by its what code to a _do method. That
 * method inserts, updates or deletes TransItem rows, and some also reset NoteItem rows. Login,
 * logout and network changes drive the same methods directly, and updateFromProvider starts an
 * UpdateThread and keeps the service alive while it runs.
 */
package cn.sybedor.android.kss;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sybedor.client.EkpSybedorApi;
import com.sybedor.client.errors.ApiException;
import com.sybedor.core.transfer.util.CodecUtil;
import com.sybedor.log.Logger;
import cn.sybedor.android.utils.NetworkUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class KssTransService extends ITransService.Stub implements EventReceiver {
    private static final String LOG_TAG = "KssTransService";

    final EkpKssService mContext;
    private TransObserver mObserver;
    /**
     * Set by updateFromProvider and never cleared in this class; while true, needKeepService asks
     * to keep the service running.
     */
    boolean providerUpdated;
    TransStatusHelper mTransHandler;
    private UpdateThread mUpdateThread;
    /**
     * Raw map that is never read or written in this class.
     */
    HashMap mTransTasks = new HashMap();
    private HandlerThread mTransThread;
    private Handler mHandler;
    /**
     * Posted after every queued action; addAction removes any pending copy first, so several
     * requests can share one wake-up of the handler.
     */
    private static final int MSG_ID_NEXT = 999;
    private static final int MSG_ADD_UPLOAD_TASK = 1001;
    private static final int MSG_ADD_DOWNLOAD_TASK = 1002;
    private static final int MSG_REMOVE_ALL_TASK = 1003;
    private static final int MSG_REMOVE_TASK_BY_ID = 1004;
    private static final int MSG_PAUSE_TASK_BY_ID = 1005;
    private static final int MSG_START_TASK_BY_ID = 1006;
    private static final int MSG_REMOVE_ALL_FINISHED_TASK = 1007;
    private static final int MSG_REMOVE_ALL_NOT_FINISHED_TASK = 1008;
    private static final int MSG_RESUME_ALL_TASK = 1009;
    private static final int MSG_PAUSE_ALL_TASK = 1010;
    private static final int MSG_CHECK_UPLOAD_TASK = 1011;
    /**
     * 4294967296 bytes, which is 4 GiB; passed to TransItem.generateUploadTransItem for every
     * uploaded file.
     */
    public static final long UPLOAD_SIZE_LIMIT = 4294967296L;
    /**
     * Loaded from the "only_wifi" preference in onCreate, defaulting to true, and rewritten by
     * setOnlyUseWifi; canStartTrans reads it under the object lock.
     */
    private boolean mTransOnlyByWifi;
    /**
     * Pending actions keyed by the id addAction gives them; guarded by the object lock together
     * with mCurrentId and mLatestId.
     */
    private SparseArray mActionMap;
    /**
     * Id of the last action taken by nextAction; it trails mLatestId, and the actions still queued
     * have ids between the two.
     */
    private int mCurrentId;
    private int mLatestId;
    public static final String ACTION_TRANS = ServiceActions.TRANS;
    public static final String ACTION_TRANS_NOTIFICATION = ServiceActions.TRANS_NOTIFICATION;
    private static final String PREF_NAME = "trans_service";
    private static final String ONLY_WIFI = "only_wifi";
    public static final String EXTRA_NOTIFY_TYPE = "notify_type";
    public static final int NOTIFY_CANCEL = 799;
    public static final int NOTIFY_PAUSE_IN_3G = 800;
    public static final int NOTIFY_PAUSE_NO_NET = 801;
    public static final int NOTIFY_RESUME_WIFI = 802;
    public static final int NOTIFY_RUN_IN_3G = 803;
    public static final String RUNNING_COUNT = "running_count";
    public static final String WAITING_COUNT = "waiting_count";
    private static final boolean SHOW_LOG = true;
    private EkpSybedorApi mApi;
    private KssAccountService mAccountService;

    /**
     * The id is taken and the message stored under the lock, so two binder threads never get the
     * same id. For example, after onCreate sets mLatestId to -1, the first three requests get ids
     * 0, 1 and 2.
     */
    private int addAction(Message action) {
        int id = -1;

        synchronized (this) {
            id = ++this.mLatestId;
            this.mActionMap.put(id, action);
        }

        // The handler is signalled outside the lock; the action is already in the map, so
        // nextAction can see it whenever message 999 arrives.
        Handler h = getHandler();
        h.removeMessages(999);
        h.sendEmptyMessage(999);
        return id;
    }

    /**
     * Created lazily on the looper of getTransThread; onDestroy clears it, so a later call builds
     * a new handler on a fresh thread.
     */
    private synchronized Handler getHandler() {
        if (this.mHandler == null) {
            this.mHandler = new ServiceHandler(this, getTransThread().getLooper());
        }
        return this.mHandler;
    }

    /**
     * Advances mCurrentId one step at a time and removes whatever sits at each id, skipping empty
     * slots, until it finds a message or the map is empty. It returns null when nothing is queued.
     * With ids 0 and 1 queued and mCurrentId at -1, the first call returns action 0 and the second
     * returns action 1.
     */
    final synchronized Message nextAction() {
        Message msg = null;

        while ((msg == null) && (this.mActionMap.size() > 0)) {
            msg = (Message) this.mActionMap.get(++this.mCurrentId);
            this.mActionMap.remove(this.mCurrentId);
        }
        return msg;
    }

    /**
     * Safe to call repeatedly: the helper is built once, and a new UpdateThread starts only when
     * none exists or the previous one has finished.
     */
    final synchronized void updateFromProvider() {
        this.providerUpdated = true;
        if (this.mTransHandler == null) {
            this.mTransHandler = new TransStatusHelper(this.mContext);
        }

        if ((this.mUpdateThread == null) || (!(this.mUpdateThread.isAlive()))) {
            this.mUpdateThread = new UpdateThread(this);
            this.mUpdateThread.start();
        }
    }

    /**
     * Replaces a thread that has quit or died, so getHandler never binds to a dead looper unless
     * it cached one before the thread ended.
     */
    synchronized HandlerThread getTransThread() {
        if ((this.mTransThread == null) || (!(this.mTransThread.isAlive()))) {
            this.mTransThread = new HandlerThread("Trans BG Thread");
            this.mTransThread.start();
        }
        return this.mTransThread;
    }

    public void accountExpired(String account) {
        ((KssAccountService) this.mContext.getSubService(KssAccountService.class)).markAuthExpired(account);
    }

    /**
     * The answer depends on the wifi-only preference, which is read under the same lock that
     * setOnlyUseWifi's readers use.
     */
    public synchronized boolean canStartTrans(Context context) {
        return NetworkUtils.isNetworkUsable(context, !(this.mTransOnlyByWifi), true);
    }

    public void doAction(Message msg) {
        doAction(msg, false);
    }

    /**
     * Exceptions thrown by the _do methods are caught and stored in the Result instead of reaching
     * the handler thread. A message whose what matches no case returns an empty Result. The retry
     * flag marks the inner call made after a token refresh; that call does not notify the
     * callback, so the caller is told only once.
     */
    public Result doAction(Message msg, boolean retry) {
        Result r = new Result();
        ICallback c = null;
        Object tmp = msg.obj;
        if ((tmp != null) && (tmp instanceof ICallback)) {
            c = (ICallback) msg.obj;
        }
        String account = null;
        Bundle data = msg.getData();
        if (data != null) {
            account = data.getString("account");
        }

        try {
            switch (msg.what) {
                // Codes 1001 to 1011 are the MSG_ constants above. When the Bundle is missing, the
                // cases that read data.getInt throw NullPointerException, and that error ends up
                // in the Result.
                case 1001:
                    _doAddUploadTask(msg.getData(), r);
                    break;
                case 1002:
                    _doAddDownloadTask(msg.getData(), r);
                    break;
                case 1003:
                    _doRemoveAllTaskByAccount(account, r);
                    break;
                case 1004:
                    int id = data.getInt("_id");
                    boolean direct = data.getBoolean("direct_task", false);
                    _doRemoveTaskByID(direct, id, account, r);
                    break;
                case 1005:
                    int _id = data.getInt("_id");
                    _doPauseTaskByID(_id, account, r);
                    break;
                case 1006:
                    _id = data.getInt("_id");
                    _doStartTaskByID(_id, account, r);
                    break;
                case 1007:
                    _doRemoveAllFinishedTaskByAccount(account, r);
                    break;
                case 1008:
                    _doRemoveAllNotFinishedTask(account, r);
                    break;
                case 1009:
                    _doResumeAllTaskByAccount(account, r);
                    break;
                case 1010:
                    _doPauseAllTaskByAccount(account, r);
                    break;
                case 1011:
                    String fileId = msg.getData().getString("file_id");
                    int num = _doCheckDownloadTaskByRemote(account, fileId);
                    // The count is returned to the caller in the Result under "_count"; it is -1
                    // when the provider gave no cursor.
                    r.getData().putInt("_count", num);
                    break;
            }
        } catch (Throwable t) {
            r.setError(t);
            // For error code 15 with a token, the token is refreshed once and the whole action
            // runs again. The retry's Result then replaces r. If the refresh itself throws, r
            // keeps the first error. Without a token, or when this call is already the retry, the
            // account is marked as expired instead.
            if ((t instanceof ApiException) && (((ApiException) t).getErrorCode() == 15)) {
                // first failure with a known token: refresh it and retry once
                if ((!(retry)) && (this.mApi != null) && (this.mApi.getToken() != null)) {
                    try {
                        this.mApi.refreshToken();
                        r = doAction(msg, true);
                    } catch (Throwable e) {
                        Logger.errorWithThrowable("KssTransService", "doAction", e);
                    }
                } else {
                    accountExpired(account);
                }
            }
        }
        // Only the outermost call reports to the callback, using the final Result, which may come
        // from the retry.
        if ((!(retry)) && (c != null)) {
            try {
                c.done(r);
            } catch (RemoteException e) {
                Logger.errorWithThrowable(LOG_TAG, "Unscheduled exception.", e);
            }
        }
        return r;
    }

    @Override
    public void getNeedHandleAction(Set set) {
        // Only UPLOAD_FILES intents reach onReceiveAction.
        set.add(ServiceActions.UPLOAD_FILES);
    }

    public void initAccount(String accountName) {
    }

    @Override
    public boolean isOnlyUseWifi() {
        return this.mTransOnlyByWifi;
    }

    @Override
    public long needKeepService() {
        synchronized (this) {
            // Returns -1 to keep the service running while a provider update has been requested or
            // the update thread is alive, and 0 otherwise.
            return ((this.providerUpdated) || ((this.mUpdateThread != null) && (this.mUpdateThread
                    .isAlive())) ? -1L : 0L);
        }
    }

    @Override
    public void onClearUserData(String account, boolean flush) {
    }

    @Override
    public void onCreate() {
        this.mObserver = new TransObserver(this);

        // Registered with notifyForDescendants set to true, so changes to individual task URIs
        // under TransItem.getContentUri() also reach the observer.
        this.mContext.getContentResolver().registerContentObserver(TransItem.getContentUri(),
                true, this.mObserver);

        this.mAccountService = ((KssAccountService) this.mContext
                .getSubService(KssAccountService.class));

        SharedPreferences pref = this.mContext.getSharedPreferences("trans_service", 0);
        // Without a stored value, transfers are limited to wifi.
        this.mTransOnlyByWifi = pref.getBoolean("only_wifi", true);

        // Both counters start at -1, so the first action gets id 0 and nextAction looks for it
        // first.
        this.mCurrentId = -1;
        this.mLatestId = -1;
        // Starts processing only if onLogined has already set an API client; otherwise onLogined
        // starts it later.
        if (this.mApi != null) {
            updateFromProvider();
        }
    }

    @Override
    public void onCurrentAccountChanged(String accountName, String userSecret) {
    }

    public KssTransService(EkpKssService context) {
        this.mContext = context;
        this.mActionMap = new SparseArray();
    }

    @Override
    public void onDataCleared(String account) {
    }

    @Override
    public void onDeleteAccount(String account) {
        // Runs synchronously on the calling thread, not through the action queue, and passes no
        // Result.
        _doRemoveAllTaskByAccount(account, null);
    }

    @Override
    public void onDestroy() {
        // The observer is unregistered before the thread stops; a handler reference cleared here
        // is rebuilt lazily by getHandler.
        if (this.mObserver != null) {
            this.mContext.getContentResolver().unregisterContentObserver(this.mObserver);
        }
        synchronized (this) {
            if (this.mTransThread != null) {
                this.mTransThread.quit();
                this.mTransThread = null;
                this.mHandler = null;
            }
        }
    }

    @Override
    public void onEventSent(Intent event) {
    }

    @Override
    public void onLogined(String accountName) {
        if (accountName != null) {
            // The client set here is the one doAction later uses to check for a token and refresh
            // it.
            this.mApi = ((KssAccountService) this.mContext.getSubService(KssAccountService.class))
                    .getAccountClient(accountName);
        }
        // Before onCreate the observer is missing; onCreate starts the transfers then.
        if (this.mObserver != null) {
            updateFromProvider();
        }
    }

    @Override
    public void onLogout(String accountName) {
        // Pauses the account's tasks directly, without the action queue.
        _doPauseAllTaskByAccount(accountName, null);
    }

    @Override
    public void onNetChanged() {
        Logger.info(LOG_TAG, "onNetChange");
        // Does nothing when no account is current.
        String curAccount = this.mAccountService.getCurrentAccount();
        if (curAccount != null) {
            initAccount(curAccount);
            // When transfers may start, every unfinished task of the current account is resumed
            // first and then the 802 notification is broadcast.
            if (canStartTrans(this.mContext)) {
                _doResumeAllTaskByAccount(curAccount, null);
                Intent broadcast = new Intent(ACTION_TRANS_NOTIFICATION);
                broadcast.putExtra("notify_type", 802);

                this.mContext.sendBroadcast(broadcast);
            } else {
                // The running and waiting counts are read before the pause, so the broadcast goes
                // out only when tasks were active. Code 801 is sent when there is no connection at
                // all, and 800 when a connection exists that the current setting does not allow.
                if ((this.mTransHandler != null)
                        && (this.mTransHandler.getRunningCount() + this.mTransHandler.getWaitingCount() > 0)) {
                    Intent broadcast = new Intent(ACTION_TRANS_NOTIFICATION);
                    if (!(NetworkUtils.isConnected(this.mContext))) {
                        broadcast.putExtra("notify_type", 801);

                    } else {
                        broadcast.putExtra("notify_type", 800);

                    }

                    this.mContext.sendBroadcast(broadcast);
                }
                _doPauseAllTaskByAccount(curAccount, null);
            }

            // Runs after the resume or pause so the update thread picks up the changed statuses.
            updateFromProvider();
        }
    }

    @Override
    public void onReceiveAction(Intent action) {
        String actionStr = action.getAction();
        Logger.debug(LOG_TAG, "upload action" + actionStr);
        if (actionStr.equals(ServiceActions.UPLOAD_FILES)) {
            // The upload is queued for the current account with no callback, so any error stays
            // only in the Result.
            String remotPath = action.getExtras().getString("remote_path");
            String[] files = action.getExtras().getStringArray("files");
            KssAccountService sAS = (KssAccountService) this.mContext
                    .getSubService(KssAccountService.class);
            String currAccount = sAS.getCurrentAccount();
            if (!(TextUtils.isEmpty(currAccount)))
                addUploadTask(currAccount, remotPath, files, null);
        }
    }

    @Override
    public void onReceiveEvent(EventReceiver sender, Intent event) {
    }

    private void _doAddDownloadTask(Bundle data, Result r) {
        if (SHOW_LOG) {
            Logger.info(LOG_TAG, "_doAddDownloadTask");
        }
        String localFolder = data.getString("local_path");
        TransInfo[] infos = (TransInfo[]) data.getParcelableArray("TRANSINFOS");
        String account = data.getString("account");
        Vector items = new Vector();
        boolean direct = data.getBoolean("direct_task");
        // A direct download must carry exactly one TransInfo; the exception is caught by doAction
        // and returned in the Result. A null array without the direct flag fails in the loop with
        // a NullPointerException, which is also reported through the Result.
        if ((direct) && ((infos == null) || (infos.length > 1))) {
            throw new IllegalArgumentException("direct download can only contains one task");
        }

        for (TransInfo info : infos) {
            TransItem item = TransItem.generateDownloadTransItem(this.mContext, direct, info,
                    localFolder, account);
            items.add(item.getAllValues(false, false));
        }

        // Only a single insert returns a row id, which goes back to the caller as "_id". Several
        // items are bulk-inserted, and then the Result carries no id.
        if (items.size() == 1) {
            ContentResolver resolver = this.mContext.getContentResolver();
            Uri item = resolver.insert(TransItem.getContentUri(),
                    (ContentValues) items.elementAt(0));
            long id = ContentUris.parseId(item);
            r.getData().putInt("_id", (int) id);
        } else {
            this.mContext.getContentResolver().bulkInsert(
                    TransItem.getContentUri(),
                    (ContentValues[]) items.toArray(new ContentValues[items.size()]));
        }
    }

    private void _doAddUploadTask(Bundle data, Result r) {
        if (SHOW_LOG) {
            Logger.info(LOG_TAG, "_doAddUploadTask");
        }
        String[] localFiles = data.getStringArray("local_path");
        String remoteFolder = data.getString("remote_path");
        String account = data.getString("account");
        // A null file list adds no rows and leaves the Result without an error.
        if (localFiles == null)
            return;

        Vector items = new Vector();
        for (String file : localFiles) {
            // Hashes the whole content of each local file with SHA-1 before the row is built, so
            // large files lengthen this step on the background thread.
            String crc = CodecUtil.sha1(new File(file));
            TransItem item = TransItem.generateUploadTransItem(this.mContext, file, remoteFolder,
                    account, UPLOAD_SIZE_LIMIT, crc);

            items.add(item.getAllValues(false, false));
        }

        if (items.size() == 1) {
            ContentResolver resolver = this.mContext.getContentResolver();
            resolver.insert(TransItem.getContentUri(),
                    (ContentValues) items.elementAt(0));
        } else {
            this.mContext.getContentResolver().bulkInsert(
                    TransItem.getContentUri(),
                    (ContentValues[]) items.toArray(new ContentValues[items.size()]));
        }
    }

    /**
     * Sets status 1402 on every row of the account except those with status 1406, 1405 or 1407. A
     * null account becomes the text "null" through String.valueOf and matches only rows stored
     * with that value.
     */
    private void _doPauseAllTaskByAccount(String account, Result r) {
        if (SHOW_LOG) {
            Logger.info(LOG_TAG, "_doPauseAllTask");
        }

        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(1402));

        this.mContext.getContentResolver().update(
                TransItem.getContentUri(),
                values,
                new StringBuilder().append("status").append(" not in('").append(1406)
                        .append("','").append(1405).append("','").append(1407).append("')")
                        .append(" and ").append("account").append("=")
                        .append(DatabaseUtils.sqlEscapeString(String.valueOf(account)))
                        .toString(), null);
    }

    private void _doPauseTaskByID(int id, String selection, Result r) {
        if (SHOW_LOG) {
            Logger.info(LOG_TAG, "_doPauseTaskByID");
        }

        // The parameter holds the account name; when it is null the update matches the row by id
        // alone, whichever account owns it.
        String account = selection != null ? new StringBuilder().append("account").append("=")
                .append(DatabaseUtils.sqlEscapeString(selection)).toString() : null;

        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(1402));

        this.mContext.getContentResolver().update(
                ContentUris.withAppendedId(TransItem.getContentUri(), id), values, account, null);
    }

    private void _doRemoveAllFinishedTaskByAccount(String selection, Result r) {
        if (SHOW_LOG) {
            Logger.info(LOG_TAG, "_doRemoveAllFinishedTask");
        }

        // With a null account, rows with status 1406 are deleted for every account.
        StringBuilder where = new StringBuilder().append("status").append("=").append(1406);

        if (selection != null) {
            where.append(" and ").append("account").append("=")
                    .append(DatabaseUtils.sqlEscapeString(selection));
        }

        this.mContext.getContentResolver().delete(TransItem.getContentUri(), where.toString(),
                null);
    }

    private void _doRemoveAllNotFinishedTask(String selection, Result r) {
        if (SHOW_LOG) {
            Logger.info(LOG_TAG, "_doRemoveAllNotFinishedTask");
        }

        StringBuilder where = new StringBuilder().append("status").append(" not in(").append(1406)
                .append(")");

        if (selection != null) {
            where.append(" and ").append("account").append("=")
                    .append(DatabaseUtils.sqlEscapeString(selection));
        }

        // Before the delete, rows with task_type 0 whose status is not 1406 are read, and each
        // NoteItem row with the same lpath and the given account has transtate reset to 0. This
        // must happen first because the delete removes the paths. The query itself is not limited
        // to the account.
        Cursor c = null;
        try {
            c = this.mContext.getContentResolver().query(
                    TransItem.getContentUri(),
                    new String[] {
                            "local_path", "task_type"
                    },
                    String.format(" %s<>? and %s=? ", new Object[] {
                            "status", "task_type"
                    }),
                    new String[] {
                            String.valueOf(1406), String.valueOf(0)
                    }, null);
            if ((c != null) && (c.getCount() > 0)) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Repeats the task_type filter of the query, so only rows with type 0 touch
                    // NoteItem.
                    if (c.getInt(c.getColumnIndex("task_type")) == 0) {
                        String filepath = c.getString(c.getColumnIndex("local_path"));
                        ContentValues values = new ContentValues();
                        values.put("transtate", Integer.valueOf(0));
                        this.mContext.getContentResolver().update(
                                NoteItem.getContentUri(),
                                values,
                                String.format(" %s=? and %s=? ", new Object[] {
                                        "lpath", "account"
                                }),
                                new String[] {
                                        filepath, selection
                                });
                    }
                    c.moveToNext();
                }
            }
        } finally {
            if ((c != null) && (!(c.isClosed()))) {
                c.close();
            }
        }

        // Deletes every row not at status 1406, limited to the account when one is given.
        this.mContext.getContentResolver().delete(TransItem.getContentUri(), where.toString(),
                null);
    }

    private void _doRemoveAllTaskByAccount(String selection, Result r) {
        if (SHOW_LOG) {
            Logger.info(LOG_TAG, "_doRemoveAllTask");
        }

        // A null account becomes "null" and deletes only rows stored under that literal name.
        this.mContext.getContentResolver().delete(TransItem.getContentUri(),
                "account=" + DatabaseUtils.sqlEscapeString(String.valueOf(selection)), null);
    }

    private void _doRemoveTaskByID(boolean direct, int id, String selection, Result r) {
        if (SHOW_LOG) {
            Logger.info(LOG_TAG, "_doRemoveTaskByID");
        }

        Cursor c = null;
        // For a direct task, the row with this _id is removed first, then any rows whose
        // identify_id equals the same number, limited to the account when one is given.
        if (direct) {
            StringBuilder where = new StringBuilder();
            where.append("identify_id").append(" = '").append(id).append("'");

            if (selection != null) {
                where.append(" and ").append("account").append("=")
                        .append(DatabaseUtils.sqlEscapeString(selection));
            }

            this.mContext.getContentResolver().delete(
                    ContentUris.withAppendedId(TransItem.getContentUri(), id), null, null);

            this.mContext.getContentResolver().delete(TransItem.getContentUri(), where.toString(),
                    null);
        } else {
            String where = selection != null ? new StringBuilder().append("account").append("=")
                    .append(DatabaseUtils.sqlEscapeString(selection)).toString() : null;
            // The row is read by id without the account filter, so NoteItem may be reset even if
            // the account-limited delete below removes nothing.
            try {
                c = this.mContext.getContentResolver().query(
                        ContentUris.withAppendedId(TransItem.getContentUri(), id),
                        new String[] {
                                "local_path", "task_type"
                        }, null, null, null);

                if ((c != null) && (c.getCount() == 1)) {
                    c.moveToFirst();
                    // Only a task with task_type 0 resets transtate on the NoteItem row that has
                    // the same local path and account.
                    if (c.getInt(c.getColumnIndex("task_type")) == 0) {
                        String filepath = c.getString(c.getColumnIndex("local_path"));
                        ContentValues values = new ContentValues();
                        values.put("transtate", Integer.valueOf(0));
                        this.mContext.getContentResolver().update(
                                NoteItem.getContentUri(),
                                values,
                                String.format(" %s=? and %s=? ", new Object[] {
                                        "lpath", "account"
                                }),
                                new String[] {
                                        filepath, selection
                                });
                    }

                }

            } finally {
                if ((c != null) && (!(c.isClosed()))) {
                    c.close();
                }
            }

            // The account filter applies here, so a row owned by another account is kept.
            this.mContext.getContentResolver().delete(
                    ContentUris.withAppendedId(TransItem.getContentUri(), id), where, null);
        }
    }

    private void _doResumeAllTaskByAccount(String account, Result r) {
        if (SHOW_LOG) {
            Logger.info(LOG_TAG, "_doResumeAllTask");
        }

        // Sets status 1403 on every row not at 1406 or 1407, including rows at 1405, which the
        // pause-all update skips. With a null account, rows of all accounts are changed.
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(1403));

        StringBuilder where = new StringBuilder();
        where.append("status").append(" not in('").append(1406).append("','").append(1407)
                .append("')");

        if (account != null) {
            where.append(" and ").append("account").append("=")
                    .append(DatabaseUtils.sqlEscapeString(account));
        }

        this.mContext.getContentResolver().update(TransItem.getContentUri(), values,
                where.toString(), null);
    }

    private void _doStartTaskByID(int id, String account, Result r) {
        if (SHOW_LOG) {
            Logger.info(LOG_TAG, "_doStartTaskByID");
        }

        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(1403));
        String where = account != null ? new StringBuilder().append("account").append("=")
                .append(DatabaseUtils.sqlEscapeString(account)).toString() : null;

        // With a null account, the row is updated by id alone.
        this.mContext.getContentResolver().update(
                ContentUris.withAppendedId(TransItem.getContentUri(), id), values, where, null);
    }

    private int _doCheckDownloadTaskByRemote(String account, String fileId) {
        if (SHOW_LOG) {
            Logger.info(LOG_TAG, "_doHasTaskByRemote");
        }

        // Counts rows with task_type 1 that match file_id and are not at status 1406; the account
        // argument is not part of the query.
        Cursor c = this.mContext.getContentResolver().query(
                TransItem.getContentUri(),
                new String[] {
                        "_id"
                },
                String.format(" %s<>? and %s=? and %s=?", new Object[] {
                        "status", "task_type", "file_id"
                }),
                new String[] {
                        String.valueOf(1406), String.valueOf(1), fileId
                }, null);

        // Stays at -1 when the provider returns no cursor, which lets callers tell that apart from
        // a count of 0.
        int num = -1;
        if (c != null) {
            num = c.getCount();
            c.close();
        }
        Logger.info(LOG_TAG, new StringBuilder().append("num ").append(num).toString());
        return num;
    }

    @Override
    public void addDownloadTask(boolean direct, String account, TransInfo[] fileId,
            String localPath, ICallback c) {
        Message action = getHandler().obtainMessage();
        Bundle data = null;
        data = new Bundle();
        data.putString("local_path", localPath);
        data.putParcelableArray("TRANSINFOS", fileId);
        data.putString("account", account);
        data.putBoolean("direct_task", direct);

        action.setData(data);
        action.obj = c;
        action.what = 1002;
        addAction(action);
    }

    /**
     * Converts each remote path to a TransInfo, using FileProvider.getFileID to get its file id,
     * and then queues the same 1002 action as the overload above.
     */
    public void addDownloadTask(boolean direct, String account, String[] remotePath,
            String localPath, ICallback c) {
        Message action = getHandler().obtainMessage();
        Bundle data = null;
        data = new Bundle();
        data.putString("local_path", localPath);
        TransInfo[] infos = new TransInfo[remotePath.length];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new TransInfo(FileProvider.getFileID(remotePath[i]), (String) null,
                    remotePath[i], false);
        }
        data.putParcelableArray("TRANSINFOS", infos);
        data.putString("account", account);
        data.putBoolean("direct_task", direct);
        action.setData(data);
        action.obj = c;
        action.what = 1002;
        addAction(action);
    }

    @Override
    public void addUploadTask(String account, String remotePath, String[] localPath, ICallback c) {
        Message action = getHandler().obtainMessage();
        Bundle data = null;
        data = new Bundle();
        data.putStringArray("local_path", localPath);
        data.putString("account", account);
        data.putString("remote_path", remotePath);

        action.setData(data);
        action.obj = c;
        action.what = 1001;
        addAction(action);
    }

    @Override
    public void checkDownloadTask(String account, String remotePath, ICallback c) {
        Message action = getHandler().obtainMessage();
        Bundle data = null;
        data = new Bundle();
        data.putString("account", account);
        data.putString("file_id", remotePath);

        action.setData(data);
        action.obj = c;
        action.what = 1011;
        addAction(action);
    }

    @Override
    public long computeUserDataSize(String s) {
        return 0L;
    }

    @Override
    public void pauseAllTask(String selection, ICallback c) {
        Message action = getHandler().obtainMessage(1010);

        Bundle data = new Bundle();
        data.putString("account", selection);

        action.setData(data);
        action.obj = c;
        addAction(action);
    }

    @Override
    public void pauseTask(String selection, int _id, ICallback c) {
        Message action = getHandler().obtainMessage(1005);
        Bundle data = new Bundle();

        data.putString("account", selection);
        data.putInt("_id", _id);
        action.obj = c;
        action.setData(data);
        addAction(action);
    }

    @Override
    public void removeAllFinishedTask(String selection, ICallback c) {
        Message action = getHandler().obtainMessage(1007);
        Bundle data = new Bundle();
        data.putString("account", selection);
        action.setData(data);
        action.obj = c;
        addAction(action);
    }

    @Override
    public void removeAllNotFinishedTask(String selection, ICallback c) {
        Message action = getHandler().obtainMessage(1008);
        Bundle data = new Bundle();
        data.putString("account", selection);
        action.setData(data);
        action.obj = c;
        addAction(action);
    }

    @Override
    public void removeAllTask(String selection, ICallback c) {
        Message action = getHandler().obtainMessage(1003);

        Bundle data = new Bundle();
        data.putString("account", selection);
        action.obj = c;
        action.setData(data);
        addAction(action);
    }

    @Override
    public void removeTask(boolean direct, String selection, int _id, ICallback c) {
        Message action = getHandler().obtainMessage(1004);
        Bundle data = new Bundle();
        data.putString("account", selection);
        data.putInt("_id", _id);
        data.putBoolean("direct_task", direct);
        action.setData(data);
        action.obj = c;
        addAction(action);
    }

    @Override
    public void resumeAllTask(String selection, ICallback c) {
        Message action = getHandler().obtainMessage(1009);
        Bundle data = new Bundle();
        data.putString("account", selection);

        action.setData(data);
        action.obj = c;
        addAction(action);
    }

    @Override
    public void resumeTask(String selection, int _id, ICallback c) {
        Message action = getHandler().obtainMessage();
        action.what = 1006;
        Bundle data = new Bundle();
        data.putString("account", selection);
        data.putInt("_id", _id);

        action.setData(data);
        action.obj = c;
        addAction(action);
    }

    @Override
    public void setOnlyUseWifi(boolean only) {
        SharedPreferences pref = this.mContext.getSharedPreferences("trans_service", 0);
        // commit writes the preference synchronously before the field changes; running tasks are
        // not paused or resumed here, which happens only on the next network change.
        pref.edit().putBoolean("only_wifi", only).commit();
        this.mTransOnlyByWifi = only;
    }
}
