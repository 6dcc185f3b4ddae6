/*
 * Keeps a per-account SQLite table of local files: file rows (type 0) map a remote name to a local
 * path with size, modtime and SHA-1, and link rows (type 1) map a remote prefix to a local target
 * path. init loads the link rows into linkedPaths and linkTargets and queues CheckFileInfosTask,
 * which deletes rows whose file is gone and queues RefreshFileTask for changed ones. Lookups
 * (fillFileInfo, requestFileInfo) try the store directory, then links, then the recorded path, and
 * reuse a stored hash only while the file looks unchanged. fileCache holds LocalFile records by
 * remote and is updated by saves, refreshes and deletions.
 */
package cn.sybedor.android.kss;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.utils.DbUtils;
import cn.sybedor.android.utils.ObjectCache;
import cn.sybedor.android.utils.SqlUtils;
import cn.sybedor.android.utils.SqliteHelper;
import cn.sybedor.android.utils.StorageUtils;

import com.sybedor.core.transfer.util.CodecUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

class FileStoreInfos {

	private final KssLocalFileService fileService;
	private final String storeKey;
	private final File storeDir;
	private final File dbFile;
	final SqliteHelper dbHelper;

	/**
	 * LocalFile records keyed by remote name, filled by saves and refreshes and consulted before
	 * the table in findLocalFile; entries are dropped when a recorded file is found missing.
	 */
	final ObjectCache fileCache = new ObjectCache(500);
	/**
	 * Link remote names in the order they were added; findLinkedFile scans them in this order and
	 * the first link yielding an existing file wins.
	 */
	private final LinkedList<String> linkedPaths = new LinkedList<String>();
	/**
	 * Link remote name to local target path, kept in step with linkedPaths by addLink,
	 * removeLinksTo and close.
	 */
	private final HashMap<String, String> linkTargets = new HashMap<String, String>();
	
	/**
	 * Set only when init completes; close clears it so the next init reloads links.
	 */
	private boolean initialized = false;

	public FileStoreInfos(KssLocalFileService fileService, String key) {
		this.fileService = fileService;
		storeKey = key;
		storeDir = fileService.getAccountDir(key);
		// The database sits inside the store directory, which is why canClearDir skips it when
		// deleting entries.
		dbFile = new File(storeDir, ".localInfo.db");
		dbHelper = new SqliteHelper(fileService.getContext(), dbFile,
				1, false, LocalFile.BUILDER);
	}
	
	// -1: file missing, 0: unchanged since recorded, 1: changed
	int checkFileState(LocalFile fileInfo) {
		int state = 1;
		File currFile = new File(fileInfo.getPath());
		// A directory at the recorded path counts as missing (-1).
		if (!currFile.exists() || !currFile.isFile()) {
			state = -1;
		} else {
			// A record with uncommitted changes counts as changed without comparing against the
			// disk.
			boolean modified = fileInfo.needCommitChange();
			long modtime;
			long filesize;
			if (!modified) {
				modtime = fileInfo.getModTime();
				filesize = fileInfo.getSize();
				// Size must match exactly and modtime within one second: recorded 10000 ms against
				// disk 10800 ms gives 0, against 11500 ms gives 1.
				modified = (currFile.length() != filesize
						|| Math.abs(currFile.lastModified() - modtime) > 1000);
			}
			if (!modified) {
				state = 0;
			}
		}
		return state;
	}
	
	/**
	 * Wraps the record in a Result tagged with storeKey; a RemoteException thrown by the callback
	 * is logged and swallowed.
	 */
	void notifyResult(LocalFile fileInfo, ICallback callback) {
		if (callback != null) {
			try {
				Result result = new Result(storeKey);
				result.setFileStoreInfo(new FileStoreInfo(fileInfo));
				callback.done(result);
			} catch (RemoteException e) {
				Logger.logWarn("FileStoreInfos", e);
			}
		}
	}
	
	private LocalFile findLocalFile(String remote) {
		// A cache hit skips the database; a row read from the table is returned but not put into
		// the cache here.
		LocalFile result = (LocalFile) fileCache.get(remote);
		if (result != null) {
			return result;
		}
		
		Cursor c = null;
		try {
			// No database file means nothing has been recorded yet.
			if (!dbFile.exists()) {
				return null;
			}
			
			String where = SqlUtils.buildSelection("remote");
			String[] whereArg = new String[]{ remote };
			c = dbHelper.query(
					"localInfo", 
					null, where, whereArg, null, null, null);
			// Only the first matching row is used.
			if (c.moveToFirst()) {
				result = new LocalFile(c);
			}
		} catch (Exception e) {
			Logger.logWarn("FileStoreInfos", 
					"Meet exception when find from DB.", e);
		} finally {
			DbUtils.closeCursor("FileStoreInfos", c);
		}
		return result;
	}
	
	/**
	 * Resolves a remote name to an existing local file and answers through the callback, either at
	 * once or after a queued RefreshFileTask rehashes the file. Sources are tried in order: a file
	 * under storeDir or under a link, then the path stored in the table.
	 */
	private void resolveFileInfo(FileStoreInfo info, ICallback callback) {
		String remote = info.getRemote();
		
		File realFile = findLinkedFile(remote);
		
		LocalFile dbFile = findLocalFile(remote);
		if (realFile== null && dbFile != null) {
			String path = dbFile.getPath();
			if (path != null) {
				realFile = new File(path);
				// A recorded path that no longer exists or now names a directory is ignored.
				if (!realFile.exists() || realFile.isDirectory()) {
					realFile = null;
				}
			}
		}
		
		// Nothing local: the caller gets info back with path and sha1 cleared.
		if (realFile == null) {
			info.setPath(null);
			info.setSha1(null);
			if (callback != null) {
				try {
					Result result = new Result(storeKey);
					result.setFileStoreInfo(info);
					callback.done(result);
				} catch (RemoteException e) {
					Logger.logWarn("FileStoreInfos", e);
				}
			}
		} else {
			boolean needRefresh = false;
			// No row yet: a fresh record is built so the refresh task can hash and store it.
			if (dbFile == null) {
				dbFile = new LocalFile();
				dbFile.setRemote(remote);
			}
			info.setPath(realFile.getAbsolutePath());
			// Path and size are taken from disk before the check; a refresh is chosen when the
			// record has uncommitted changes or its modtime is more than 1000 ms off.
			dbFile.setPath(realFile.getAbsolutePath());
			dbFile.setSize(realFile.length());
			long modtime = dbFile.getModTime();
			if (dbFile.needCommitChange()
					|| (Math.abs(realFile.lastModified() - modtime) > 1000)) {
				needRefresh = true;
			}
			if (!needRefresh) {
				// The stored hash is still trusted; the callback gets a FileStoreInfo built from
				// dbFile, while info is also updated in place.
				info.setSha1(dbFile.getSha1());
				notifyResult(dbFile, callback);
			} else {
				scheduleRefresh(dbFile, callback);
			}
		}
	}

	private void scheduleRefresh(LocalFile fileInfo, ICallback callback) {
		// Hashing is deferred to RefreshFileTask on the service queue, and the callback fires from
		// there.
		fileService.postAtFront(new RefreshFileTask(this, fileInfo, callback));
	}

	/**
	 * Maps a remote name to a local file: first storeDir/remote, then each link that
	 * StorageUtils.isParentPath reports as a parent of remote, resolving the rest of remote under
	 * the link target. E.g. link /docs -> /sdcard/Docs and remote /docs/a/b.txt give suffix
	 * /a/b.txt and file /sdcard/Docs/a/b.txt. Returns null if no candidate is an existing regular
	 * file.
	 */
	private File findLinkedFile(String remote) {
		File result = new File(storeDir, remote);
		if (result.exists() && result.isFile()) {
			return result;
		}
		result = null;
		
		for (String tkey : linkedPaths) {
			if (StorageUtils.isParentPath(tkey, remote)) {
				result = null;
				// Both sides are made absolute so the substring cut lines up; remote stays
				// absolute for later iterations.
				remote = new File(remote).getAbsolutePath();
				tkey = new File(tkey).getAbsolutePath();
				String tPath = remote.substring(tkey.length());
				String realPath = linkTargets.get(tkey);
				File filefile = new File(realPath, tPath);
				if (filefile.exists() && (filefile.isFile())) {
					result = filefile;
					break;
				}
			}
		}
		
		return result;
	}

	/**
	 * Scans every file row (type 0) in _id order: rows whose file is gone are deleted from table
	 * and cache, changed ones get a RefreshFileTask with no callback, and unchanged ones are left
	 * alone.
	 */
	final void checkFileInfos2() {
		if (!dbFile.exists()) {
			return;
		}
		
		Cursor c = null;
		try {				
			String where = "type=0";
			c = dbHelper.query(
					"localInfo", 
					null, where, null, null, null, "_id");
			
			c.moveToFirst();
			while(!c.isAfterLast()) {
				LocalFile info = new LocalFile(c);
				switch (checkFileState(info)) {
				case -1:
					info.delete(dbHelper);
					fileCache.remove(info.getRemote());
					break;
				case 1:
					scheduleRefresh(info, null);
					break;
				case 0:
					break;
				}
				c.moveToNext();
			}
		} catch (Exception e) {
			Logger.logInfo("FileStoreInfos", 
					"Failed get fileInfo in checkFileInfos() for " 
						+ storeKey, e);
		} finally {
			DbUtils.closeCursor("FileStoreInfos", c);
		}
	}
	
	/**
	 * Drops every link whose target equals target. Keys are gathered and removed from linkedPaths
	 * after the loop because removing from the list while iterating it would throw
	 * ConcurrentModificationException; removing from the map inside the loop is fine since the map
	 * is not being iterated.
	 */
	private void removeLinksTo(String target) {
	    ArrayList<String> needRemoved = new ArrayList<String>();
        for (String key : linkedPaths) {
            String value = linkTargets.get(key);
            if (TextUtils.equals(target, value)) {
                linkTargets.remove(key);
                needRemoved.add(key);
            }
        }
        linkedPaths.removeAll(needRemoved);
	}
	
	/**
	 * The list sets lookup order for findLinkedFile, and the map gives each remote's target.
	 */
	private void addLink(String remote, String target) {
	    linkedPaths.add(remote);
	    linkTargets.put(remote, target);
	}
	
	////////////////////////////////////
	//接口方法
	////////////////////////////////////
	
	public void init(){
		// Runs once until close; close() first clears stale link state and closes dbHelper.
		if (initialized) {
			return;
		}
		close();

		if (!storeDir.exists()) {
			storeDir.mkdirs();
		}
		// If the directory can't be made, initialized stays false so a later init retries.
		if (!storeDir.exists() || !storeDir.isDirectory()) {
			return;
		}

		// A store with no database yet has no links and is ready at once.
		if (!dbFile.exists()) {
			initialized = true;
			return;
		}
		
		Cursor c = null;
		try {
			String where = "type=1";
			c = dbHelper.query(
					"localInfo", 
					null, where, null, null, null, "_id");
			
			c.moveToFirst();
			while(!c.isAfterLast()) {
				LocalFile linkInfo = new LocalFile(c);
				// Link rows keep the link's remote name in remote and its target in path.
				addLink(linkInfo.getRemote(), linkInfo.getPath());
				c.moveToNext();
			}
			// Once links are loaded, a CheckFileInfosTask is queued to prune and refresh file
			// rows.
			fileService.postAtFront(new CheckFileInfosTask(this));
			initialized = true;
		} catch (Exception e) {
			Logger.logInfo("FileStoreInfos", 
					"Failed init LocalInfo for " + storeKey, e);
		} finally {
			DbUtils.closeCursor("FileStoreInfos", c);
		}
	}
	
	/**
	 * Synchronous lookup that fills info's path and possibly its sha1. With a sha1 given, any row
	 * with that hash whose file is unchanged supplies the path; failing that, the remote name is
	 * resolved as in resolveFileInfo, and the file is rehashed on this thread when the record is
	 * dirty, changed or has no hash.
	 */
	public void fillFileInfo(FileStoreInfo info) {
		if (info == null) {
			return;
		}
		String sha1 = info.getSha1();
		if (!TextUtils.isEmpty(sha1) && dbFile.exists()) {
			//这里通过sha1值来查询
			LocalFile fileInfo = null;
			Cursor c = null;
			try {
				String where = SqlUtils.buildSelection("sha1");
				String[] whereArg = new String[]{ info.getSha1() };
				c = dbHelper.query(
						"localInfo", 
						null, where, whereArg, null, null, null);
				c.moveToFirst();
				while (!c.isAfterLast()) {
					LocalFile curr = new LocalFile(c);
					// Stale rows with this hash are queued for refresh while the scan goes on; the
					// first unchanged one wins.
					if (checkFileState(curr) == 0) {
						fileInfo = curr;
						break;
					} else {
						scheduleRefresh(curr, null);
					}
					c.moveToNext();
				}
			} catch (Exception e) {
				Logger.logWarn("FileStoreInfos", 
						"Meet exception when find from DB.", e);
			} finally {
				DbUtils.closeCursor("FileStoreInfos", c);
			}
			if (fileInfo != null) {
				info.setPath(fileInfo.getPath());
				return;
			}
		} 

		// Fallback by remote name; with no hash match and no remote, the path is cleared.
		String remote = info.getRemote();
		if (TextUtils.isEmpty(remote)) {
			info.setPath(null);
			return;
		}
		
		File realFile = findLinkedFile(remote);
		
		// This local dbFile shadows the database-file field for the rest of the method.
		LocalFile dbFile = findLocalFile(remote);
		if (realFile== null && dbFile != null) {
			realFile = new File(dbFile.getPath());
			if (!realFile.exists() || realFile.isDirectory()) {
				realFile = null;
			}
		}
		
		if (realFile == null) {
			info.setPath(null);
			info.setSha1(null);
		} else {
			if (dbFile == null) {
				dbFile = new LocalFile();
				dbFile.setRemote(remote);
			}
			dbFile.setPath(realFile.getAbsolutePath());
			
			int state = checkFileState(dbFile);
			// No hash requested: the path is always reported, and the stored hash only if the
			// record is clean and the file unchanged.
			if (TextUtils.isEmpty(sha1)) {
				if (!dbFile.needCommitChange() && state == 0) {
					info.setSha1(dbFile.getSha1());
				}
				info.setPath(realFile.getAbsolutePath());
			} else {
				String fileSha1 = dbFile.getSha1();
				// Hash requested: the file is rehashed and its row committed and cached when the
				// record is dirty, the file changed, or no hash is stored; the path is reported
				// only if the new hash equals the requested one.
				if (dbFile.needCommitChange() 
						|| state == 1 
						|| TextUtils.isEmpty(fileSha1)) {
					fileSha1 = CodecUtil.sha1(realFile);
					dbFile.setSha1(fileSha1);
					dbFile.setSize(realFile.length());
					dbFile.setModTime(realFile.lastModified());
					dbFile.commitChange(dbHelper);
					fileCache.put(dbFile.getRemote(), dbFile);
					if (TextUtils.equals(fileSha1, sha1)) {
						info.setPath(realFile.getAbsolutePath());
					}
				}
			}
		}
	}
	
	/**
	 * Asynchronous counterpart of fillFileInfo: a null info or empty remote returns without
	 * calling the callback; otherwise the answer comes through the callback from resolveFileInfo
	 * or from a later RefreshFileTask.
	 */
	public void requestFileInfo(FileStoreInfo info, ICallback callback) {
		if (info == null || TextUtils.isEmpty(info.getRemote())) {
			return;
		}
		resolveFileInfo(info, callback);
	}
	
	/**
	 * Deletes link rows (type 1) whose path column, the link target, equals the absolute form of
	 * link, and drops matching in-memory links only when the table actually lost rows.
	 */
	public void removeLink2(String link) {
		if (TextUtils.isEmpty(link) || !dbFile.exists()) {
			return;
		}
		
		link = new File(link).getAbsolutePath();
		try {
			String selections = SqlUtils.buildSelections(new String[] {
				"path",
				"type"
			});
			String[] args = new String[] {
				link,
				String.valueOf(1)
			};
			if (dbHelper.delete(
					"localInfo", selections, args) > 0) {
				removeLinksTo(link);
			}
		} catch (Exception e) {
			Logger.logWarn("FileStoreInfos", 
					"Exception in removeLink() for Local DB", e);
		}
	}

    /**
     * Stores a link row (type 1) with target as path and remote as given, not made absolute; the
     * link is added in memory only if commitChange clears the pending-change flag.
     */
    public void createLink(String remote, String target) {
        if (TextUtils.isEmpty(target) || TextUtils.isEmpty(remote)) {
            return;
        }

        LocalFile info = new LocalFile();
        info.setPath(target);
        info.setRemote(remote);
        info.setType(1);
        info.commitChange(dbHelper);
        if (!info.needCommitChange()) {
            addLink(remote, target);
        }
    }
	
	/**
	 * Returns whether the store directory may be removed. With contentOnly nothing is deleted, and
	 * the answer is false whenever the directory can be listed; otherwise every entry except the
	 * database file is deleted, and true means all deletions succeeded. A directory that can't be
	 * listed returns true.
	 */
	public boolean canClearDir(boolean contentOnly) {
		File[] subs = storeDir.listFiles();
		boolean canSelfRemove = true;
		if (subs != null) {
			if (contentOnly) {
				canSelfRemove = false;
			} else {
				for (File sub : subs) {
					if (dbFile.equals(sub)) {
						continue;
					}
					// deleteFile is called first so an earlier failure does not short-circuit
					// deletion of the remaining entries.
					canSelfRemove = StorageUtils.deleteFile(sub) && canSelfRemove;
				}
			}
		}
		return canSelfRemove;
	}

    /**
     * Returns a copy of the remote-to-target links so callers cannot change the store's map.
     */
    public Map getLinks() {
        return new HashMap<String, String>(linkTargets);
    }
	
	/**
	 * Records remote as a type 0 row for an existing readable file at realPath, with its SHA-1,
	 * modtime and size, and caches it. Nothing is stored when an argument is empty, the file is
	 * unusable or hashing yields an empty string.
	 */
	public void saveFileInfo(String remote, String realPath) {
		if (TextUtils.isEmpty(remote) 
				|| TextUtils.isEmpty(realPath)) {
			return;
		}
		File sourceFile = new File(realPath);
		if (!sourceFile.exists() 
				|| !sourceFile.isFile() 
				|| !sourceFile.canRead()) {
			return;
		}
		
		LocalFile fileInfo = new LocalFile();
		String sha1 = CodecUtil.sha1(sourceFile);
		if (!TextUtils.isEmpty(sha1)) {
			fileInfo.setPath(realPath);
			fileInfo.setRemote(remote);
			fileInfo.setSha1(sha1);
			fileInfo.setModTime(sourceFile.lastModified());
			fileInfo.setSize(sourceFile.length());
			fileInfo.setType(0);
			fileInfo.commitChange(dbHelper);
			fileCache.put(fileInfo.getRemote(), fileInfo);
		}
	}

	/**
	 * Drops in-memory links and closes dbHelper; the next init reloads links from the table.
	 */
	public void close(){
		initialized = false;
		linkedPaths.clear();
		linkTargets.clear();
		dbHelper.close();
	}
	
	/**
	 * Moves storeDir/from to storeDir/to on disk when the source exists, then rewrites stored
	 * remote names and paths that equal the old value or lie under it as a directory, in two SQL
	 * updates. The table is updated even when nothing moved on disk.
	 */
	public void moveFile(String from, String to) {
	    File fromFile = new File(storeDir, from);
	    File toFile = new File(storeDir, to);
	    if (fromFile.exists()) {
	        StorageUtils.move(fromFile, toFile);
	    }

	    try {
	        if (dbFile.exists()) {
	            //修改数据库中存放的remote信息
	            String toSql = DatabaseUtils.sqlEscapeString(to);
	            int tlen = from.length();

	            // tlen is the 1-based SQLite position of the '/' after the prefix. E.g. from a/b
	            // and to x give tlen 4: remote a/b becomes x, and a/b/c.txt matches
	            // substr(remote,1,4)='a/b/' and becomes x||'/c.txt' = x/c.txt.
	            tlen++;
	            String fromSql = DatabaseUtils.sqlEscapeString(from);
	            String dirSql = DatabaseUtils.sqlEscapeString(from + "/");
	            // Values go through sqlEscapeString so quotes in names don't break the statement;
	            // OR IGNORE leaves a row unchanged if its new value would hit a constraint
	            // conflict.
	            String remoteSql = "UPDATE OR IGNORE " + "localInfo" 
	                    + " SET " + "remote" 
	                    + "=" + toSql 
	                    + "||substr(" + "remote" 
	                         + "," + tlen + ") " 
	                    + "WHERE ( " + "remote" 
	                         + "=" + fromSql + " ) "
	                    + "OR ( " + "remote" 
	                         + " IS NOT NULL AND substr(" + "remote" + ",1," + tlen + ")=" + dirSql + " )";
	            dbHelper.execSQL(remoteSql);
	            
	            //修改数据库中存放的path信息
	            String fromString = fromFile.getAbsolutePath();
	            toSql = DatabaseUtils.sqlEscapeString(toFile.getAbsolutePath());
	            tlen = fromString.length();
                
	            tlen++;
                fromSql = DatabaseUtils.sqlEscapeString(fromString);
                dirSql = DatabaseUtils.sqlEscapeString(fromString + "/");
                String pathSql = "UPDATE OR IGNORE " + "localInfo" 
                        + " SET " + "path"
                        + "=" + toSql 
                        + "||substr(" + "path" 
                             + "," + tlen + ") "
                        + "WHERE ( " + "path" 
                             + "=" + fromSql + " ) "
                        + "OR ( " + "path" 
                             + " IS NOT NULL AND substr(" + "path" + ",1," + tlen + ")=" + dirSql + " )";
                dbHelper.execSQL(pathSql);
	        }
	    } catch (Exception e) {
	        Logger.logWarn("FileStoreInfos", 
                    "Exception in move() for Local DB", e);
	    }
	}
}
