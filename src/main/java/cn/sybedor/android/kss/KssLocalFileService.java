/*
 * Keeps one FileStoreInfos entry per account under a single store root and serves it through the
 * ILocalFileService binder interface and the service lifecycle callbacks. The constructor picks
 * the root: the configured root dir, or the StorageUtils default if that is empty, or if it lies
 * outside external storage and cannot be created or written. onCreate builds entries for every
 * listed account and registers for file events. Login and account switches create or re-init
 * entries, and logout and account deletion close and drop them. Clean requests run on a background
 * HandlerThread that is started on first use and quit by onDestroy.
 */
package cn.sybedor.android.kss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseIntArray;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class KssLocalFileService extends ILocalFileService.Stub implements EventReceiver {
	private final static String LOG_TAG = "KssLocalFileService";
	
	private final static int EVENT_ID_FILE_MOVE = 7;
	
	// maps the hash of an event action to its event id
	private final static SparseIntArray EVENT_MAP = new SparseIntArray();
	static {
		EVENT_MAP.put("IFileInfoDef.MOVE".hashCode(), EVENT_ID_FILE_MOVE);
	}
	
	private final EkpKssService mService;
	private final File mStorePath;
	/**
	 * Keyed by account string with FileStoreInfos values; an account has an entry only between
	 * initInfo and removeInfos or cleanStore, and the link and node methods throw without one.
	 */
	private final HashMap mStoreInfos;
	/**
	 * Created lazily by postAtFront and cleared by onDestroy, both under the lock on this.
	 */
	private Handler mHandler;
	
	public KssLocalFileService(EkpKssService ctx) {
		Logger.logDebug(LOG_TAG, "KssLocalFileService");
		mService = ctx;
		
		String path = ConfigFactory.getConfig(mService).getRootDir();
		if (TextUtils.isEmpty(path)) {
			Logger.logWarn(LOG_TAG, "Store path from Appliction is empty, reset to default.");
			path = StorageUtils.getStorePath(mService, false).getAbsolutePath();
		}
		File source = Environment.getExternalStorageDirectory();
		// Reached only for a non-empty path; a path that StorageUtils reports as inside external
		// storage is kept without any write check.
		if (!StorageUtils.isPathInside(source.getAbsolutePath(), path)) {
			Logger.logWarn(LOG_TAG, "Appliction defined store path is not in System External Storage.");
			Logger.logWarn(LOG_TAG, "Appliction defined store path: " + path);
			// Short-circuit order matters: createRoot makes the directories first, so canWrite is
			// tested only on a directory that now exists.
			if (!createRoot(new File(path)) || !new File(path).canWrite()) {
				Logger.logWarn(LOG_TAG, "Appliction defined store path can't be write, reset to default.");
				path = StorageUtils.getStorePath(mService, false).getAbsolutePath();
			}
		}
		mStorePath = new File(path);
		
		mStoreInfos = new HashMap();
	}
	
	Context getContext() {
		return mService;
	}
	
	/**
	 * The account string is used directly as a child directory name; getSavePath, onMoved and
	 * cleanData all resolve paths through it.
	 */
	File getAccountDir(String account) {
		return new File(mStorePath, account);
	}
	
	@Override
	public void onCreate() {
		Logger.logDebug(LOG_TAG, "onCreate");
		// Entries are built before the listeners are registered, so a MOVE event delivered
		// afterwards can find its account's entry.
		initStoreInfo();
		mService.registerEventListener("IFileInfoDef.COPY", this);
		mService.registerEventListener("IFileInfoDef.MOVE", this);
		mService.registerEventListener("IFileInfoDef.DELETE", this);
	}
	
	@Override
	public void onNetChanged() {
	}
	
	@Override
	public void onLogined(String account) {
		// An existing entry is reused and init() is called on it again rather than being replaced.
		initInfo(account);
	}
	
	@Override
	public void onLogout(String account) {
		removeInfos(account);
	}
	
	@Override
	public void onCurrentAccountChanged(String old, String newAccount) {
		initInfo(newAccount);
	}
	
	@Override
	public void onDeleteAccount(String userId) {
		// cleanData must run before removeInfos: it needs the entry, and without one it throws
		// when the account directory exists.
		cleanData(userId, false);
		removeInfos(userId);
	}
	
	@Override
	public void onDataCleared(String account) {
		cleanData(account, true);
	}
	
	@Override
	public void onClearUserData(String account, boolean soft) {
	}
	
	@Override
	public void onDestroy() {
		Logger.logDebug(LOG_TAG, "onDestroy");
		mService.unregisterEventListener("IFileInfoDef.COPY", this);
		mService.unregisterEventListener("IFileInfoDef.MOVE", this);
		mService.unregisterEventListener("IFileInfoDef.DELETE", this);
		// Same monitor as the synchronized postAtFront; quitting the looper discards queued tasks,
		// and a later postAtFront would start a new thread.
		synchronized (this) {
			if (mHandler != null) {
				mHandler.getLooper().quit();
				mHandler = null;
			}
		}
	}
	
	@Override
	public long needKeepService() {
		return 0;
	}
	
	@Override
	public void onReceiveEvent(EventReceiver sender, Intent evt) {
		String action = evt.getAction();
		if (sender == null || TextUtils.isEmpty(action)) {
			return;
		}
		
		String account = evt.getStringExtra("IKscService.ACCOUNT");
		
		// SparseIntArray.get returns 0 for unmapped keys, so COPY and DELETE events match no case
		// and are ignored.
		switch (EVENT_MAP.get(action.hashCode())) {
		case EVENT_ID_FILE_MOVE:
			String source = evt.getStringExtra("IFileInfoService.PATH");
			String dest = evt.getStringExtra("IFileInfoService.NEW_PATH");
			onMoved(account, source, dest);
			break;
		}
	}
	
	@Override
	public void getNeedHandleAction(Set s) {
	}
	
	@Override
	public void onReceiveAction(Intent evt) {
	}
	
	@Override
	public void onEventSent(Intent evt) {
	}
	
	@Override
	public long computeUserDataSize(String userId) {
		return 0L;
	}
	
	/**
	 * When the account is empty or has no entry, the returned info carries only the remote path.
	 */
	@Override
	public FileStoreInfo getInfo(String account, String path) {
		FileStoreInfo info = new FileStoreInfo();
		info.setRemotePath(path);
		updateInfoWithCallback(account, info, null);
		return info;
	}
	
	private FileStoreInfos getStoreInfos(String account) {
		return (FileStoreInfos) mStoreInfos.get(account);
	}
	
	@Override
	public void updateInfo(String account, FileStoreInfo info) {
		updateInfoWithCallback(account, info, null);
	}
	
	/**
	 * Unlike updateInfoWithCallback this calls fillFileInfo instead of requestFileInfo; it also
	 * returns silently for an empty account, a null info or a missing entry.
	 */
	public void updateInfoBySha1(String account, FileStoreInfo info) {
		if (TextUtils.isEmpty(account) || info == null) {
			return;
		}
		
		FileStoreInfos infos = getStoreInfos(account);
		if (infos != null) {
			infos.fillFileInfo(info);
		}
	}
	
	@Override
	public void updateInfoWithCallback(String account, FileStoreInfo info, ICallback callback) {
		if (TextUtils.isEmpty(account) || info == null) {
			return;
		}
		
		FileStoreInfos infos = getStoreInfos(account);
		if (infos != null) {
			infos.requestFileInfo(info, callback);
		}
	}
	
	/**
	 * Empty accounts are ignored; both new and existing entries get init().
	 */
	private void initInfo(String account) {
		if (TextUtils.isEmpty(account)) {
			return;
		}
		
		FileStoreInfos info = (FileStoreInfos) mStoreInfos.get(account);
		if (info == null) {
			info = new FileStoreInfos(this, account);
			mStoreInfos.put(account, info);
		}
		info.init();
	}
	
	private void removeInfos(String account) {
		FileStoreInfos infos = (FileStoreInfos) mStoreInfos.remove(account);
		if (infos != null) {
			infos.close();
		}
	}
	
	/**
	 * Closes every entry but leaves them in the map, so getStoreInfos still returns the closed
	 * objects.
	 */
	private void resetStore() {
		Collection<FileStoreInfos> c = mStoreInfos.values();
		for (FileStoreInfos infos : c) {
			if (infos != null) {
				infos.close();
			}
		}
	}
	
	private void cleanStore() {
		resetStore();
		mStoreInfos.clear();
	}
	
	private void initStoreInfo() {
		if (mStorePath.exists() && mStorePath.isDirectory() && mStorePath.canWrite()) {
			KssAccountService acc = (KssAccountService) mService.getSubService(KssAccountService.class);
			Bundle accounts = null;
			try {
				// Any failure is only printed; accounts then stays null, which sends the method
				// into cleanStore.
				accounts = acc.getAccountList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ArrayList<String> accs = accounts == null ? null : accounts.getStringArrayList("extra_account_list");
			
			// With no accounts listed, all entries are closed and removed; when the root is
			// unusable, entries are closed but kept.
			if (accs != null && accs.size() > 0) {
				for (String account : accs) {
					initInfo(account);
				}
			} else {
				cleanStore();
			}
		} else {
			resetStore();
		}
	}
	
	private boolean createRoot(File path) {
		// An existing path counts only if it is a directory; otherwise the result of mkdirs
		// decides.
		return path.exists() ? path.isDirectory() : path.mkdirs();
	}
	
	@Override
	public String getSavePath(String account, String path) {
		if (TextUtils.isEmpty(account)) {
			return null;
		}
		File base = getAccountDir(account);
		File result = null;
		// For account "a", both null and "/" yield <root>/a, while "docs/x" yields
		// <root>/a/docs/x; an empty account returns null.
		if (TextUtils.isEmpty(path) || path.equals("/")) {
			result = base;
		} else {
			result = new File(base, path);
		}
		return result.getAbsolutePath();
	}
	
	public void addLink(String account, String file, String link) {
		FileStoreInfos info = getStoreInfos(account);
		if (info == null) {
			throw new RuntimeException("Account:" + account + " is not login.");
		}
		info.createLink(file, link);
	}
	
	public void removeLink(String account, String file) {
		FileStoreInfos info = getStoreInfos(account);
		if (info == null) {
			throw new RuntimeException("Account:" + account + " is not login.");
		}
		info.removeLink2(file);
	}
	
	public Map getLinks(String account) {
		FileStoreInfos info = getStoreInfos(account);
		if (info == null) {
			throw new RuntimeException("Account:" + account + " is not login.");
		}
		return info.getLinks();
	}
	
	public void addNode(String account, String path, String sha1) {
		FileStoreInfos info = getStoreInfos(account);
		if (info == null) {
			throw new RuntimeException("Account:" + account + " is not login.");
		}
		info.saveFileInfo(path, sha1);
	}
	
	/**
	 * Source and dest are relative to the account directory. A failed disk move is only logged,
	 * and the entry is updated whether or not the file existed or moved.
	 */
	private void onMoved(String account, String source, String dest) {
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(source) || TextUtils.isEmpty(dest)) {
			return;
		}

		File base = getAccountDir(account);
		File oriFile = new File(base, source);
		if (oriFile.exists()) {
			File destFile = new File(base, dest);
			try {
				StorageUtils.moveFile(oriFile, destFile);
			} catch (Exception e) {
				Logger.logWarn(LOG_TAG, "Meet exception in LocalFileService.onMoved()", e);
			}
		}
		
		FileStoreInfos infos = getStoreInfos(account);
		if (infos != null) {
			infos.moveFile(source, dest);
		}
	}
	
	/**
	 * Returns true when there is nothing to clean (an empty account or no directory); otherwise
	 * the result comes from the entry's canClearDir, and a missing entry throws.
	 */
	final boolean cleanData(String account, boolean remain) {
		if (TextUtils.isEmpty(account)) {
			return true;
		}
		
		File dir = getAccountDir(account);
		if (!dir.exists()) {
			return true;
		}
		FileStoreInfos infos = getStoreInfos(account);
		if (infos == null) {
			throw new RuntimeException("Account:" + account + " is not login.");
		}
		return infos.canClearDir(remain);
	}
	
	/**
	 * postAtFrontOfQueue puts each new task ahead of those already waiting, so queued clean
	 * requests run newest first.
	 */
	synchronized void postAtFront(Runnable action) {
		if (mHandler == null) {
			HandlerThread t = new HandlerThread("Service - LocalFile");
			t.start();
			mHandler = new Handler(t.getLooper());
		}
		mHandler.postAtFrontOfQueue(action);
	}
	

	@Override
	public void clean(String account, boolean remain, ICallback callback) {
		postAtFront(new CleanTask(this, account, remain, callback));
	}
}
