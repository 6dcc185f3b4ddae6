/*
 * Rechecks one LocalFile queued by FileStoreInfos and reports it through an optional callback. A
 * changed file is rehashed and its row rewritten and cached, a missing one is deleted from table
 * and cache, and an unchanged one is reported as it is.
 */
package cn.sybedor.android.kss;

import com.sybedor.core.transfer.util.CodecUtil;

import java.io.File;

class RefreshFileTask implements Runnable {
	final FileStoreInfos store;
	final LocalFile localFile;
	final ICallback callback;

	RefreshFileTask(FileStoreInfos store, LocalFile localFile, ICallback callback) {
		this.store = store;
		this.localFile = localFile;
		this.callback = callback;
	}

	@Override
	public void run() {
		String path = localFile.getPath();
		String remote = localFile.getRemote();
		// reload refreshes the record from the table; the path and remote captured beforehand are
		// put back so the check uses the path the scheduler resolved.
		localFile.reload(store.dbHelper, true);
		localFile.setPath(path);
		localFile.setRemote(remote);
		int state = store.checkFileState(localFile);
		if (state > 0) {
			File currFile = new File(path);
			String tsha1 = CodecUtil.sha1(currFile);
			localFile.setModTime(currFile.lastModified());
			localFile.setSize(currFile.length());
			localFile.setSha1(tsha1);
			localFile.commitChange(store.dbHelper);
			store.fileCache.put(remote, localFile);
			store.notifyResult(localFile, callback);
		} else if (state < 0) {
			localFile.delete(store.dbHelper);
			store.fileCache.remove(remote);
			// The file is gone: the caller hears so, as when no local file is found at all.
			localFile.setPath(null);
			localFile.setSha1(null);
			store.notifyResult(localFile, callback);
		} else {
			//返回状态正常，回调通知
			if (callback != null) {
				store.notifyResult(localFile, callback);
			}
		}
	}
	
}
