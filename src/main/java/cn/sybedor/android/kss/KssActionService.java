/*
 * Queues file and account operations requested over a binder interface and runs them one at a time
 * against a per-account EkpSybedorApi client. Each public request method packs its arguments into
 * a Message bundle and stores it in mActionMap under a fresh id from addAction. It then posts
 * MSG_ID_NEXT to a handler on the service's common thread; nextAction hands out stored messages in
 * ascending id order, and doAction executes one, updates the content provider, sends file events
 * and reports through the caller's ICallback. The id counters, the queue, the running flag and the
 * cancelled-id set are shared between binder threads and the handler thread and are guarded by
 * this object's lock. A server error code 15 triggers one token refresh and retry before the
 * account is marked expired.
 */
package cn.sybedor.android.kss;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sybedor.client.EkpSybedorApi;
import com.sybedor.client.RegisterResult;
import com.sybedor.client.errors.ApiException;
import com.sybedor.client.model.LinkInfo;
import com.sybedor.log.Logger;

import cn.sybedor.android.utils.FileUtils;
import cn.sybedor.android.utils.StorageUtils;
import cn.sybedor.android.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KssActionService extends IActionService.Stub implements EventReceiver {
    private static final String LOG_TAG = "KssActionService";
    
    private final EkpKssService mContext;
    private final ContentResolver mResolver;
    private Handler mHandler;
    /**
     * Pending action messages keyed by id; entries leave when nextAction takes them or
     * cancelAction removes them, so every key stays above mCurrentId and at most mLatestId.
     */
    private final SparseArray mActionMap;
    /**
     * Id of the action most recently handed out by nextAction, or mLatestId once the queue has
     * drained; -1 after onCreate.
     */
    private int mCurrentId;
    /**
     * Last id issued by addAction; ids grow by one per request, starting from 0 after onCreate.
     */
    private int mLatestId;
    /**
     * True from the time nextAction hands out an action until doAction finishes it.
     */
    private boolean mRunning;
    
    private IAccountService mAccountService;
    private ITransService mTransService;
    
    /**
     * Posted to the handler to fetch the next queued action; the other codes are Message.what
     * values that select the operation in doAction.
     */
    private static final int MSG_ID_NEXT = 0;
    private static final int MSG_ID_COPY = 1;
    private static final int MSG_ID_MOVE = 2;
    private static final int MSG_ID_DELETE = 3;
    private static final int MSG_ID_MKDIRS = 4;
    private static final int MSG_ID_DOCUMENT_VIEW = 5;
    private static final int MSG_ID_CHECKIN = 6;
    private static final int MSG_ID_SHARE_TO = 7;
    private static final int MSG_ID_SHARE_LINK = 8;
    private static final int MSG_ID_BIND_ACCOUNT = 9;
    private static final int MSG_ID_GET_DOMAIN_STRUCTURE = 10;
    private static final int MSG_ID_SET_FAVORITE = 11;
    private static final int MSG_ID_CANCEL_FAVORITE = 12;
    private static final int MSG_ID_CHECK_FAVORITE = 13;
    /**
     * Child directory, under the storage dir or the cache dir, that holds downloaded document
     * packages.
     */
    private static final String DOCUMENT_SUB_PATH = "document_cache";
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_TO = "to";
    private static final String EXTRA_CONV_TYPE = "conv_type";
    private static final String EXTRA_CONV_VIEW = "conv_view";
    private static final String EXTRA_ACCESS_CODE = "access_code";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_FILEID = "fileid";
    
    KssActionService(EkpKssService context) {
        mContext = context;
        mResolver = context.getContentResolver();
        mActionMap = new SparseArray();
    }
   
    @Override
    public void getNeedHandleAction(Set actions) {
    }
    
    /**
     * Ids at or above mCurrentId that cancelAction could not remove from the queue because
     * nextAction had already handed them out; doAction drops the current id from this set when it
     * finishes.
     */
    HashSet mCanceldIDs = new HashSet();

    /**
     * A still-queued action is removed and its Message recycled, and only then is true returned,
     * so false means the action was already taken, has finished or never existed. Ids below
     * mCurrentId are already done and are ignored.
     */
    @Override
    public synchronized boolean cancelAction(int actionId) {
       final Message msg = (Message)mActionMap.get(actionId);
       final boolean removed = (msg != null);
       if (removed) {
           mActionMap.remove(actionId);
           msg.recycle();
       } else if (actionId >= mCurrentId) {
           mCanceldIDs.add(actionId);
       }
       return removed;
    }
    
    /**
     * 0 while no action is running or queued, -1 otherwise; see isEmpty for the idle condition.
     */
    @Override
    public long needKeepService() {
        return isEmpty() ? 0 : -1;
    }
    
    /**
     * Each request method takes a message from the handler's pool with the callback as obj, so
     * doAction can find it, and returns the id that cancelAction accepts.
     */
    @Override
    public int copy(String account, String from, String to, ICallback callback) {
        Message msg = getHandler().obtainMessage(MSG_ID_COPY, callback);
        Bundle data = msg.getData();
        data.putString("IKscService.ACCOUNT", account);
        data.putString(EXTRA_FROM, from);
        data.putString(EXTRA_TO, to);
        return addAction(msg);
    }
    
    @Override
    public int move(String account, String from, String to, ICallback callback) {
        Message msg = getHandler().obtainMessage(MSG_ID_MOVE, callback);
        Bundle data = msg.getData();
        data.putString("IKscService.ACCOUNT", account);
        data.putString(EXTRA_FROM, from);
        data.putString(EXTRA_TO, to);
        return addAction(msg);
    }
    
    @Override
    public int delete(String account, String from, ICallback callback) {
        Message msg = getHandler().obtainMessage(MSG_ID_DELETE, callback);
        Bundle data = msg.getData();
        data.putString("IKscService.ACCOUNT", account);
        data.putString(EXTRA_FROM, from);
        return addAction(msg);
    }
    
    @Override
    public int mkdirs(String account, String from, ICallback callback) {
        Message msg = getHandler().obtainMessage(MSG_ID_MKDIRS, callback);
        Bundle data = msg.getData();
        data.putString("IKscService.ACCOUNT", account);
        data.putString(EXTRA_FROM, from);
        return addAction(msg);
    }
    
    @Override
    public int documentView(String account, String type, String view, String from,
            ICallback callback, IProgressListener listener) {
        // Document viewing needs both a completion callback and a progress listener, so they
        // travel together in an ActionRequest rather than as a bare ICallback.
        ActionRequest request = new ActionRequest(this);
        request.callback = callback;
        request.listener = listener;
        
        Message msg = getHandler().obtainMessage(MSG_ID_DOCUMENT_VIEW, request);
        Bundle data = msg.getData();
        data.putString(EXTRA_FROM, from);
        data.putString(EXTRA_CONV_TYPE, type);
        data.putString(EXTRA_CONV_VIEW, view);
        data.putString("IKscService.ACCOUNT", account);
        return addAction(msg);
    }
    
    @Override
    public int shareTo(String account, String from, String to, ICallback callback) {
        Message msg = getHandler().obtainMessage(MSG_ID_SHARE_TO, callback);
        Bundle data = msg.getData();
        data.putString("IKscService.ACCOUNT", account);
        data.putString(EXTRA_FROM, from);
        data.putString(EXTRA_TO, to);
        return addAction(msg);
    }
    
    @Override
    public int shareLink(String account, String from, String name,
            String accessCode, ICallback callback) {
        Message msg = getHandler().obtainMessage(MSG_ID_SHARE_LINK, callback);
        Bundle data = msg.getData();
        data.putString("IKscService.ACCOUNT", account);
        data.putString(EXTRA_FROM, from);
        data.putString(EXTRA_ACCESS_CODE, accessCode);
        data.putString(EXTRA_NAME, name);
        return addAction(msg);
    }

    @Override
    public int checkin(String account, ICallback callback) {
        Message msg = getHandler().obtainMessage(MSG_ID_CHECKIN, callback);
        msg.getData().putString("IKscService.ACCOUNT", account);
        return addAction(msg);
    }
    
    @Override
    public int bindAccount(String account, String email, String password,
            ICallback callback) {
        Message msg = getHandler().obtainMessage(MSG_ID_BIND_ACCOUNT, callback);
        Bundle data = msg.getData();
        data.putString("IKscService.ACCOUNT", account);
        data.putString(EXTRA_EMAIL, email);
        // The password is stored under the access-code key, which doAction reads back for this
        // action.
        data.putString(EXTRA_ACCESS_CODE, password);
        return addAction(msg);
    }
    

    @Override
    public int getDomainStructure(String account, ICallback callback) {
        Message msg = getHandler().obtainMessage(MSG_ID_GET_DOMAIN_STRUCTURE, callback);
        msg.getData().putString("IKscService.ACCOUNT", account);
        return addAction(msg);
    }


	@Override
	public int setFavorite(String account, String fileid, ICallback callback) {
		Message msg = getHandler().obtainMessage(MSG_ID_SET_FAVORITE, callback);
		Bundle data = msg.getData();
		data.putString("IKscService.ACCOUNT", account);
		data.putString(EXTRA_FILEID, fileid);
		return addAction(msg);
	}

	@Override
	public int cancelFavorite(String account, String fileid,ICallback callback) {
		Message msg = getHandler().obtainMessage(MSG_ID_CANCEL_FAVORITE, callback);
		Bundle data = msg.getData();
		data.putString("IKscService.ACCOUNT", account);
		data.putString(EXTRA_FILEID, fileid);
		return addAction(msg);
	}
    
	@Override
	public int checkFavorite(String account, ICallback callback) {
		Message msg = getHandler().obtainMessage(MSG_ID_CHECK_FAVORITE, callback);
		msg.getData().putString("IKscService.ACCOUNT", account);
		return addAction(msg);
	}
	
    /**
     * Runs one dequeued action synchronously and returns its Result; server errors and failed
     * parameter checks inside the try are caught and stored in the result rather than thrown.
     * isRetried is true only for the single re-run after a token refresh, which leaves the running
     * flag and the callback to the outer call so they happen once.
     */
    final Result doAction(Message msg, boolean isRetried) {
        Result result = new Result();
        String account, from, to, accessCode;
        ICallback callback = null;
        IProgressListener listener = null;
        EkpSybedorApi api;
        Bundle data = (msg == null) ? null : msg.peekData();
        // These two checks sit outside the try block, so an IllegalArgumentException here reaches
        // the caller directly, before the running-flag and callback handling below.
        if (data == null)
            throw new IllegalArgumentException("Invalid params.");
        
        account = data.getString("IKscService.ACCOUNT");
        from = data.getString(EXTRA_FROM);
        to = data.getString(EXTRA_TO);
        String fileid = data.getString(EXTRA_FILEID);
        if (TextUtils.isEmpty(account))
            throw new IllegalArgumentException("account should not be empty.");
        // obj is an ActionRequest for document views and a bare ICallback for every other request;
        // anything else leaves both null.
        if (msg.obj instanceof ActionRequest) {
            ActionRequest request = (ActionRequest)msg.obj;
            callback = request.callback;
            listener = request.listener;
        } else if (msg.obj instanceof ICallback) {
            callback = (ICallback)msg.obj;
        }
        
        // A null client from the account service is turned into error 15, so it takes the same
        // refresh-or-expire path as an expiry reported by the server.
        api = getApi(account);
        try {
            if (api == null) {
                // 15: token expired
                throw new ApiException(15, "Token expired, please login again!");
            }
            
            String type, view;
            switch (msg.what) {
                case MSG_ID_COPY:
                    // assertParams rejects any null or empty value with IllegalArgumentException,
                    // which the catch below stores in the result.
                    assertParams(from, to);
                    _doCopy(api, account, from, to, result);
                    break;
                case MSG_ID_MOVE:
                    assertParams(from, to);
                    _doMove(api, account, from, to, result);
                    break;
                case MSG_ID_DELETE:
                    assertParams(from);
                    _doDelete(api, account, from, result);
                    break;
                case MSG_ID_MKDIRS:
                    assertParams(from);
                    createFolder(api, account, from, result);
                    break;
                case MSG_ID_DOCUMENT_VIEW:
                    type = data.getString(EXTRA_CONV_TYPE);
                    view = data.getString(EXTRA_CONV_VIEW);
                    assertParams(from, type, view);
                    // mCurrentId is this action's own id here, passed on so the unzip task is tied
                    // to it.
                    _doDocumentView(api, account, mCurrentId, type, view, from, listener, result);
                    break;
                case MSG_ID_CHECKIN:
                    _doCheckin(api, account, result);
                    break;
                case MSG_ID_SHARE_TO:
                    assertParams(from, to);
                    _doShareTo(api, account, from, to, result);
                    break;
                case MSG_ID_SHARE_LINK:
                    assertParams(from);
                    accessCode = data.getString(EXTRA_ACCESS_CODE);
                    String name = data.getString(EXTRA_NAME);
                    _doShareLink(api, account, from, name, accessCode, result);
                    break;
                case MSG_ID_BIND_ACCOUNT:
                    accessCode = data.getString(EXTRA_ACCESS_CODE);
                    String email = data.getString(EXTRA_EMAIL);
                    assertParams(email, accessCode);
                    _doBindAccount(api, account, email, accessCode, result);
                    break;
                case MSG_ID_GET_DOMAIN_STRUCTURE:
                    _doGetDomainStructure(api, account, result);
                    break;
                case MSG_ID_SET_FAVORITE:
                	// The favorite operations only touch the local content provider and ignore the
                	// client, yet they still fail with error 15 when no client exists.
                	_doSetFavorite(account, fileid, result);
                	break;
                case MSG_ID_CANCEL_FAVORITE:
                	_doCancelFavorite(account, fileid, result);
                	break;
            }
        } catch (Throwable e) {
            Logger.errorWithThrowable(LOG_TAG, "Meet exception when handle action.", e);
            result.setError(e);
            // Error 15 with a known token: refresh once and re-run the whole action, replacing
            // result with the retry's outcome. A second 15 inside the retry reaches the else
            // branch, so the account is marked expired after at most one refresh; a failing
            // refresh also marks it expired and keeps the first error.
            if (e instanceof ApiException && ((ApiException)e).getErrorCode() == 15) {
                if (!isRetried && api != null && api.getToken() != null) {
                    try {
                        api.refreshToken();
                        
                        result = doAction(msg, true);
                    } catch (Throwable e1) {
                        accountExpired(account);
                    }
                } else {
                    accountExpired(account);
                }
                
            }
        }
        // Held under the lock because cancelAction and isEmpty read these fields from binder
        // threads.
        synchronized (this) {
            mCanceldIDs.remove(mCurrentId);
            if (!isRetried) {
                mRunning = false;
            }
        }
       
        // A retried run reports through the outer call only.
        if (callback != null && !isRetried) {
            try {
                callback.done(result);
            } catch (RemoteException e) {
                Logger.errorWithThrowable(LOG_TAG, "Unscheduled exception.", e);
            }
        }
        return result;
    }

    @Override
    public void onCurrentAccountChanged(String oldAccount, String newAccount) {
        // Do nothing
        
    }

    @Override
    public void onDeleteAccount(String account) {
        // Do nothing
        
    }

    @Override
    public void onNetChanged() {
        // Do nothing
        
    }

    @Override
    public void onLogout(String account) {
        // Do nothing
        
    }

    @Override
    public void onLogined(String account) {
        // Do nothing
        
    }
    
    @Override
    public void onReceiveAction(Intent intent) {
    }
    
    @Override
    public void onReceiveEvent(EventReceiver sender, Intent intent) {
        // do nothing
    }

    @Override
    public void onEventSent(Intent intent) {
        // Do nothing
        
    }

    @Override
    public void onCreate() {
        // Starting both at -1 makes the first addAction issue id 0 and keeps mCurrentId equal to
        // mLatestId, so isEmpty reports idle.
        mCurrentId = -1;
        mLatestId = -1;
        mAccountService = (IAccountService) mContext.getSubService(KssAccountService.class);
        mTransService = (ITransService) mContext.getSubService(KssTransService.class);
    }

    @Override
    public void onDestroy() {
        
    }

    @Override
    public void onDataCleared(String account) {
        // Both clearing callbacks delete the whole per-account document cache.
        cleanDocument(account);
    }

    @Override
    public void onClearUserData(String account, boolean cleanCache) {
        cleanDocument(account);
    }

    @Override
    public long computeUserDataSize(String account) {
        // Measures only this account's document package cache.
        return FileUtils.getSize(getDocumentPath(account).getAbsolutePath());
    }
    
    /**
     * Looked up on every call rather than kept, returning the account service's client for the
     * account, or null when it has none.
     */
    private EkpSybedorApi getApi(String account) {
        KssAccountService accountService = (KssAccountService) mContext.getSubService(KssAccountService.class);
        return accountService.getAccountClient(account);
    }

    /**
     * Advances mCurrentId until it finds a queued message, skipping ids removed by cancelAction,
     * and removes the one it returns. Example: with mCurrentId -1, mLatestId 2 and ids 0 and 2
     * queued after 1 was cancelled, the first call returns 0, the second steps past 1 and returns
     * 2, and the third finds the map empty, returns null and sets mCurrentId to 2. The loop ends
     * because every queued id exceeds mCurrentId.
     */
    synchronized final Message nextAction() {
        Message result = null;
        while (result == null && mActionMap.size() > 0) {
            mCurrentId++;
            result = (Message)mActionMap.get(mCurrentId);
            mActionMap.remove(mCurrentId);
        }
        if (result == null) {
            mCurrentId = mLatestId;
        }
        // mRunning stays true until doAction finishes the returned message.
        mRunning = (result != null);

        return result;
    }
    
    private int addAction(Message msg) {
        final int actionId;
        synchronized (this) {
            // Id allocation and insertion share the lock, so two binder threads never get the same
            // id.
            mLatestId += 1;
            actionId = mLatestId;
            mActionMap.put(actionId, msg);
        }
        
        final Handler handler = getHandler();
        // Removing before sending keeps at most one MSG_ID_NEXT pending however many actions
        // arrive at once.
        handler.removeMessages(MSG_ID_NEXT);
        handler.sendEmptyMessage(MSG_ID_NEXT);
        
        return actionId;
    }

    private synchronized boolean isEmpty() {
        // Idle needs all three at once: nothing running, the cursor caught up with the last issued
        // id, and nothing queued.
        return !mRunning && (mCurrentId == mLatestId) && (mActionMap.size() <= 0);
    }
    
    private static void assertParams(String...params) {
        // A call with no arguments passes; otherwise any null or empty string fails.
        if (params == null || params.length <= 0)
            return;
        
        for (String p : params) {
            if (TextUtils.isEmpty(p))
                throw new IllegalArgumentException("Invalid params.");
        }
    }
    
    private synchronized void cleanDocument(String account) {
        FileUtils.deleteFile(getDocumentPath(account).getAbsolutePath());
    }
    
    private void accountExpired(String account) {
        KssAccountService accountService = (KssAccountService) mContext.getSubService(KssAccountService.class);
        accountService.markAuthExpired(account);
    }
    
    /**
     * Returns the directory when it already exists and is writable, or when it was missing and
     * mkdirs created it. A regular file at that path, a failed mkdirs, an unwritable directory or
     * an exception all give null.
     */
    private static File getDir(File target) {
        if (target != null) {
            try {
                if (!target.exists() || target.isDirectory()) {
                    if (target.isDirectory()) {
                        return target.canWrite() ? target : null;
                    } else {
                        return target.mkdirs() ? target : null;
                    }
                }
            } catch (Exception e) {
                // An unusable directory is treated as missing
            }
        }
        
        return null;
    }

    private File getDocumentPath(String account) {
        // Prefers the document_cache child of the StorageUtils storage dir and falls back to the
        // one under the app cache dir, then narrows to a sub-directory named after the account
        // when one is given.
        File result = getDir(new File(StorageUtils.getStorageDir(mContext, true), DOCUMENT_SUB_PATH));
        if (result == null) {
            result = getDir(new File(mContext.getCacheDir(), DOCUMENT_SUB_PATH));
        }
        
        // 0775 gives owner and group full access and lets other users read and enter the
        // directory.
        if (result != null)
            StorageUtils.setPermissions(result.getAbsolutePath(), 0775, -1, -1);
        
        if (result != null && !TextUtils.isEmpty(account)) {
            result = getDir(new File(result, account));
            StorageUtils.setPermissions(result.getAbsolutePath(), 0775, -1, -1);;
        }
        
        return result;
    }

    /**
     * Created lazily on the first request, on the service's common thread; synchronized so
     * concurrent binder calls share one handler.
     */
    private synchronized Handler getHandler() {
        if (mHandler == null) {
            mHandler = new ActionHandler(this, mContext.getCommonThread().getLooper());
        }
        return mHandler;
    }
    
    private void _doCopy(EkpSybedorApi api,String account, String from, String to, Result result)
            throws ApiException {
        // The server copy comes first; the provider and listeners are updated only when it returns
        // without throwing.
        api.copyFile(from, to);
        
        Bundle extras = new Bundle();
        // The destination path is split into parent directory and name for the provider's copy
        // call.
        File file = new File(to);
        extras.putString("des_dir", file.getParent());
        extras.putString("des_name", file.getName());
        EkpKssProvider.callProvider(mResolver, EkpKssProvider.getCallUri(),
                "copy", from, extras);
        
        Intent intent = new Intent("IFileInfoDef.COPY");
        intent.putExtra("IKscService.ACCOUNT", account);
        intent.putExtra("IFileInfoService.PATH", from);
        intent.putExtra("IFileInfoService.NEW_PATH", to);
        mContext.syncSendEvent(this, intent);
    }
    
    private void _doMove(EkpSybedorApi api,String account, String from, String to, Result result)
            throws ApiException {
        // The server addresses files by id, so the source path and the destination's parent are
        // converted with FileProvider.getFileID, and the new name is passed separately.
        api.moveFile(FileProvider.getFileID(from),
                FileProvider.getFileID(new File(to).getParent()),
                new File(to).getName());
        
        Bundle extras = new Bundle();
        File file = new File(to);
        extras.putString("des_dir", file.getParent());
        extras.putString("des_name", file.getName());
        EkpKssProvider.callProvider(mResolver, EkpKssProvider.getCallUri(),
                "move", from, extras);
        
        Intent intent = new Intent("IFileInfoDef.MOVE");
        intent.putExtra("IKscService.ACCOUNT", account);
        intent.putExtra("IFileInfoService.PATH", from);
        intent.putExtra("IFileInfoService.NEW_PATH", to);
        mContext.syncSendEvent(this, intent);
    }
    
    private void _doDelete(EkpSybedorApi api,String account, String from, Result result)
            throws ApiException {
        api.deleteFile(FileProvider.getFileID(from));
        EkpKssProvider.callProvider(mResolver, EkpKssProvider.getCallUri(),
                "delete", from, null);

        Intent intent = new Intent("IFileInfoDef.DELETE");
        intent.putExtra("IKscService.ACCOUNT", account);
        intent.putExtra("IFileInfoService.PATH", from);
        mContext.sendEvent(this, intent);
    }
    
    String createFolder(EkpSybedorApi api, String account, String path, Result result)
            throws ApiException {
        // Returns the id the server assigns the new folder; its parent is resolved to an id from
        // the path's parent directory.
        String fileId = api.createFolder(FileProvider.getFileID(new File(path).getParent()),
                new File(path).getName());
        EkpKssProvider.callProvider(mResolver, EkpKssProvider.getCallUri(),
                "mkdir", path, null);

        Intent intent = new Intent("IFileInfoDef.MKDIR");
        intent.putExtra("IKscService.ACCOUNT", account);
        intent.putExtra("IFileInfoService.PATH", path);

        mContext.syncSendEvent(this, intent);
        return fileId;
    }
    
    private void _doDocumentView(EkpSybedorApi api, String account, int taskId, String type, String view, String from,
            IProgressListener listener, Result result) {
        String saveDir = getDocumentPath(account).getAbsolutePath();
        // Packages are named after the source path's hash, so viewing the same path again reuses
        // the same file name; a hash of -42 gives saveDir/-42.zip.
        String savePath = saveDir + "/" + from.hashCode() + ".zip";
        
        // The download gets an UnzipTask holding the listener, the zip path, the shared result and
        // this action's id, so the result may be filled in there rather than here.
        api.downloadHtmlPackage(from, type, savePath,
                new UnzipTask(this, listener, savePath, result, taskId));
    }
    
    private void _doShareTo(EkpSybedorApi api,String account, String from, String to, Result result)
            throws ApiException {
        int status = api.shareTo(from, to);
        Bundle data = result.getData();
        // The server's status code goes back to the caller under "result".
        data.putInt("result", status);
    }
    
    private void _doShareLink(EkpSybedorApi api,String account, String from,
            String name, String accessCode, Result result) throws ApiException {
        LinkInfo info = api.createShareLink(from, name, accessCode);
        Bundle data = result.getData();
        // Only fields the server filled in are copied, so an absent url or access code leaves no
        // key in the result.
        if (info.url != null)
            data.putString("url", info.url);
        if (info.accessCode != null)
            data.putString(EXTRA_ACCESS_CODE, info.accessCode);
    }

    private void _doCheckin(EkpSybedorApi api, String account, Result result) throws ApiException {
        // After check-in, the account's stored user info is refreshed.
        result.setResult(api.checkIn());
        KssAccountService service = (KssAccountService) mContext.getSubService(KssAccountService.class);
        service.updateUserInfo(account, null);
    }
    
    private void _doBindAccount(EkpSybedorApi api, String account, String email, String password,
            Result result) throws ApiException {
        RegisterResult res = api.bindAccount(email, password);
        Bundle data = result.getData();
        // The RegisterResult goes back whole, as a Serializable under "result".
        data.putSerializable("result", res);
    }
    
    private void _doGetDomainStructure(EkpSybedorApi api, String account, Result result) throws ApiException {
        List list = api.getDomainStructure();
        // The department table in the content provider is rebuilt from the fetched list.
        EkpDepartment.rebuild(mContext.getContentResolver(), list);
    }
    
    
    private void _doSetFavorite(String account, String fileid, Result result){
    	ContentValues values = new ContentValues();
        // Inserting a row keyed by file id and account marks the file as favorite; nothing is
        // written into result.
        values.put("file_id", fileid);
        values.put("account", account);
        mContext.getContentResolver().insert(KssFavorite.getContentUri(), values);
    }
    
    private void _doCancelFavorite(String account, String fileid, Result result){
    	String selection = "file_id=? and account =?";
    	// String.valueOf turns a null file id or account into the text "null", which then becomes
    	// the value matched against.
    	String[] selectionArgs = new String[] { String.valueOf(fileid), String.valueOf(account) };
    	int retValue = mContext.getContentResolver().delete(KssFavorite.getContentUri(),selection,selectionArgs);
    	// Deleting no row is reported as error 28 on the result, which the callback still receives
    	// normally.
    	if(retValue <= 0){
    		result.setError(new ApiException(28, "cancel file error"));
    	}
    }
    
    public String unzip(String zipPath) throws IOException {
        // Strips the extension to form the target directory, so /a/b/-42.zip unzips into /a/b/-42;
        // a path without any dot makes substring throw.
        String directoryPath = zipPath.substring(0,zipPath.lastIndexOf("."));
        ZipUtils.unzip(new File(zipPath), directoryPath);
        String[] names = new File(directoryPath).list();
        if (names != null) {
            // Returns the first top-level .html entry found, or null when there is none or the
            // directory cannot be listed. File.list gives no guaranteed order, so with several
            // HTML files any one may be chosen.
            for (String str : names) {
                if (str.endsWith(".html")) {
                    return directoryPath+"/"+str;
                }
            }
        }
        return null;
    }
    
}
