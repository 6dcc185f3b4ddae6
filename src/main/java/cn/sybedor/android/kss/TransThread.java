/*
 * Runs one queued transfer row on a background thread: an upload, a download, or the expansion of
 * a folder task into child rows. run dispatches on task_type and maps the ResultCode to failTask,
 * cancelTask or completeTask, then always calls endTask. During a transfer the library calls
 * verify once per block, and its return value decides whether the transfer goes on. cancel and
 * deactivate may be called from other threads, so active and cancelled are guarded by this
 * object's monitor.
 */
package cn.sybedor.android.kss;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

import cn.sybedor.android.utils.StorageUtils;

import com.sybedor.client.EkpSybedorApi;
import com.sybedor.client.errors.ApiException;
import com.sybedor.client.model.FileInfo;
import com.sybedor.log.Logger;
import com.sybedor.transfer.BlockChecker;
import com.sybedor.transfer.ResultCode;
import com.sybedor.core.transfer.util.CodecUtil;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class TransThread extends Thread implements BlockChecker {
	private final EkpKssService service;
	private final ContentResolver resolver;
	EkpSybedorApi api;
	private final TransStatusHelper listener;

	private final TransItem transItem;
	/**
	 * Cleared by cancel and deactivate; verify returns it, so the transfer stops at the next
	 * block.
	 */
	private boolean active;
	/**
	 * Set only by cancel. It separates a user cancel (temp file deleted, status 1408) from a
	 * deactivation (status 1402).
	 */
	private boolean cancelled;
	/**
	 * When false, failTask stores a failure without broadcasting it; queue-upload tasks force this
	 * to false.
	 */
	private boolean directTask;
	/**
	 * Block index seen at the previous verify call, so each call adds only the new blocks to the
	 * listener's totals.
	 */
	private long lastProgress = 0;
	private long lastReportedSize = 0;
	protected long lastNotifyTime = 0;
	private KssLocalFileService localFiles;

	public TransThread(TransItem item, EkpKssService service,
			TransStatusHelper listener) {

		transItem = item;
		transItem.pending = this;
		active = true;
		cancelled = false;

		this.service = service;
		resolver = this.service.getContentResolver();
		this.listener = listener;

		KssAccountService account = (KssAccountService) this.service
				.getSubService(KssAccountService.class);
		api = account.getAccountClient(transItem
				.getString("account"));

		directTask = transItem.getBoolean("direct_task");

		localFiles = (KssLocalFileService) service
				.getSubService(KssLocalFileService.class);
	}

	/**
	 * Inserts -1, -2, ... before the extension until the name is free. For example, with a.txt
	 * taken it tries a-1.txt, then a-2.txt; .cfg, whose dot is at index 0, becomes -1.cfg.
	 */
	private File makeUniqueFile(File file) {
		String fileName = file.getName();
		String ext = "";
		int extPos = fileName.lastIndexOf(".");
		if (extPos >= 0) {
			ext = fileName.substring(extPos);
		}
		if (extPos >= 0) {
			fileName = fileName.substring(0, extPos);
		}

		String dir = file.getParent();
		for (int i = 1; file.exists(); i++) {
			file = new File(dir, fileName + "-" + i + ext);
		}
		return file;
	}

	/**
	 * Has the local-file service fill in a stored path for this sha1. Returns that file only if
	 * its current contents still hash to the same sha1; otherwise returns null, which makes run
	 * download the file.
	 */
	private File resolveLocalFile(String account, String fullPath, String sha1) {
		FileStoreInfo storeInfo = new FileStoreInfo();
		storeInfo.setSha1(sha1);
		storeInfo.setRemotePath(fullPath);
		localFiles.updateInfoBySha1(account, storeInfo);
		String exist = storeInfo.getLocalPath();
		if (!TextUtils.isEmpty(exist) && isSha1Match(exist, sha1))
			return new File(exist);
		else
			return null;
	}

	private static boolean isSha1Match(String path, String sha1) {
		File file = new File(path);
		String localSha1 = CodecUtil.sha1(file);
		if (TextUtils.isEmpty(localSha1)
				|| !localSha1.equalsIgnoreCase(sha1)) {
			return false;
		}
		return true;
	}

	private void notifyStatus(int status) {
		broadcastStatus(status, -1, -1);
	}
	
	private void broadcastStatus(int status, long curSize, long size) {
		Intent intent = new Intent();
		intent.setAction(KssTransService.ACTION_TRANS);
		intent.putExtra("remote_path",
				transItem.getString("remote_path"));
		intent.putExtra("local_path",
				transItem.getString("local_path"));
		intent.putExtra("task_type",
				transItem.getInt("task_type"));
		intent.putExtra("file_name",
				transItem.getString("file_name"));
		intent.putExtra("status", status);
		if (curSize > 0) {
			intent.putExtra("cursize", curSize);
			intent.putExtra("size", size);
		}

		service.sendBroadcast(intent);
	}

	/**
	 * Synchronized so that cancel or deactivate cannot run between the check and the write. If the
	 * thread is already inactive, nothing is saved and false is returned; run then keeps its
	 * default Error result, which becomes fail reason 1600.
	 */
	private synchronized boolean markRunning() {
		if (active) {
			transItem.setBoolean("is_running", true);
			saveItem();
		}
		return active;
	}

	/**
	 * Expands a download task. A folder's children each become a download row under
	 * local_path/<folder name>, and a single file becomes one row under local_path. For direct
	 * tasks, each new row gets identify_id set to this row's _id. If no file id is stored and none
	 * can be found, it returns and leaves this row in place.
	 */
	private void queueDownload() {
		Vector<ContentValues> itemList = new Vector<ContentValues>();
		String remotePath = transItem.getString("remote_path");
		String accountId = transItem.getString("account");
		String fileId = transItem.getString("file_id");
		if (TextUtils.isEmpty(fileId)) {
			try {
				fileId = FileProvider.getFileID(remotePath);
			} catch (Exception e1) {
				return;
			}
		}

		FileInfo fileInfo = api.getFolderInfo(remotePath, fileId);
		int id = transItem.getInt("_id");
		boolean isDirect = transItem.getBoolean("direct_task");

		if ("folder".equals(fileInfo.type)) {
			List<FileInfo> files = fileInfo.children;
			if (files != null) {
				// 加入下载队列
				String localPath = transItem.getString("local_path")
						+ "/" + fileInfo.name;
				for (FileInfo file : files) {
					TransItem mfile = TransItem
							.generateDownloadTransItemTransItem(service,
									isDirect, file, localPath, accountId);
					ContentValues values = mfile.getAllValues(false, false);
					if (isDirect) {
						values.put("identify_id", id);
					}
					itemList.add(values);
				}
			}
		} else {
			TransItem mfile = TransItem.generateDownloadTransItemTransItem(
					service, isDirect, fileInfo,
					transItem.getString("local_path"), accountId);
			ContentValues values = mfile.getAllValues(false, false);
			if (isDirect) {
				values.put("identify_id", id);
			}
			itemList.add(values);
		}

		replaceTransItems(itemList);
	}

	/**
	 * Expands an upload task whose local path is not a regular file: each direct child becomes an
	 * upload row aimed at the same remote path. For a regular file or an empty folder, the list
	 * stays empty, but this row is still deleted.
	 */
	private void queueUpload() {
		Vector<ContentValues> itemList = new Vector<ContentValues>();
		// 加入上传队列
		String path = transItem.getString("local_path");
		File file = new File(path);
		if (!file.isFile()) { // 文件夹
			File localFiles[] = file.listFiles();
			String remotePath = transItem.getString("remote_path");

			if (localFiles != null && localFiles.length > 0) {
				for (File f : localFiles) {
					TransItem mfile = TransItem.generateUploadTransItem(service,
							f.getAbsolutePath(), remotePath,
							transItem.getString("account"), 0x100000000L,
							transItem.getString("sha1"));
					ContentValues values = mfile.getAllValues(false, false);
					itemList.add(values);
				}
			}
		}

		replaceTransItems(itemList);
	}

	/**
	 * Deletes this row before inserting its children. If the delete removed nothing, no children
	 * are added, so a repeated expansion cannot insert them twice. A cancel after the delete drops
	 * the children; a deactivation keeps them but sets their status to 1402.
	 */
	private void replaceTransItems(Vector<ContentValues> itemList) {
		// 先删自己
		Uri uri = ContentUris.withAppendedId(TransItem.getContentUri(),
				transItem.getLong("_id"));
		int deleteCount = resolver.delete(uri, null, null);
		if (deleteCount < 1)
			return;

		synchronized (this) {
			if (cancelled)
				return;
		}

		synchronized (this) {
			if (!active) {
				for (ContentValues values : itemList) {
					values.put("status", 1402);
				}
			}
		}

		// 再插新的
		if (itemList.size() == 1) {
			ContentValues values = itemList.elementAt(0);
			service.getContentResolver().insert(TransItem.getContentUri(),
					values);
		} else {
			ContentValues[] values = itemList.toArray(new ContentValues[itemList
					.size()]);
			service.getContentResolver().bulkInsert(TransItem.getContentUri(),
					values);
		}
	}

	@Override
	public void run() {
		Thread.currentThread().setName("transthread");
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		// Error is the default, so an early break after markRunning or an unknown task_type ends
		// with fail reason 1600.
		ResultCode result = ResultCode.Error;
		
		String account = transItem.getString("account");
		if (transItem != null) {
			try {
				switch (transItem.getInt("task_type")) {
					case 0: // upload
						if (!markRunning())
							break;

						String remotePath = transItem.getString("remote_path");
						// The upload target is the parent folder of remote_path. When that folder
						// has no id, it is created first and its id is stored in file_id.
						String parentFileId = FileProvider.getFileID(new File(remotePath).getParent());
						if (TextUtils.isEmpty(parentFileId)) {
							KssActionService action = (KssActionService) service
					        		.getSubService(KssActionService.class);
							parentFileId = action.createFolder(api, 
			        				transItem.getString("account"), 
			        				new File(remotePath).getParent(), null);
							transItem.setString("file_id", parentFileId);
						}
						result = api.uploadFile(new File(transItem
								.getString("local_path")), this, parentFileId);
						break;
					case 1: // download
						if (!markRunning())
							break;

						String remoteFilePath = transItem
								.getString("remote_path");
						String localFilePathDir = transItem
								.getString("local_path");
						String fileSha1 = transItem
								.getString("sha1");
						String fileName = transItem
								.getString("file_name");
						File localFileWillBe = new File(localFilePathDir, fileName);

						new File(localFilePathDir).mkdirs();

						// A download takes one of three paths. If a matching file already sits at
						// the target, nothing is done. If it sits elsewhere, it is copied, and a
						// failed copy is reported as DataCorrupted. Otherwise the file is fetched
						// into temp_path, which completeTask later renames into place.
						File existInOtherPath = resolveLocalFile(account, remoteFilePath, fileSha1);
						if (localFileWillBe.equals(existInOtherPath)) {
							result = ResultCode.OK;
						} else if (existInOtherPath != null) {
							if (StorageUtils.prepareFile(localFileWillBe)
									&& StorageUtils.copyFile(existInOtherPath, localFileWillBe)) {
								result = ResultCode.OK;
							} else {
								result = ResultCode.DataCorrupted;
							}
						} else {
							result = api.downloadKssFile(new File(
									transItem.getString("temp_path")),
									transItem.getString("file_id"),
									true, this);
						}
						break;
					case 2: // queue upload
						directTask = false;
						queueUpload();
						result = ResultCode.OK;
						break;
					case 3: // queue download
						queueDownload();
						result = ResultCode.OK;
						break;
				}
			} catch (Exception e) {
				// API error code 15 also marks the account's authorization as expired before the
				// failure is recorded.
				if (e instanceof ApiException && ((ApiException)e).getErrorCode() == 15) {
					KssAccountService cs = (KssAccountService)service.getSubService(KssAccountService.class);
					String name = transItem.getString("account");
					cs.markAuthExpired(name);
				}
				result = ResultCode.Error;
				Logger.errorWithThrowable("TransThread", "TransFailed path = " + transItem
						.getString("remote_path"), e);
			}

			// Error maps to 1600, NeedRequest to 1607, NetTimeout to 1604, DataCorrupted to 1606,
			// SpaceOver to 1605, WriteNotPermited to 1608 and FileBeenlocked to 1609. Cancel goes
			// to cancelTask; OK and any other code go to completeTask.
			if (result == ResultCode.Error) {
				failTask(1600);
			} else if (result == ResultCode.NeedRequest) {
				failTask(1607);
			} else if (result == ResultCode.NetTimeout) {
				failTask(1604);
			} else if (result == ResultCode.DataCorrupted) {
				failTask(1606);
			} else if (result == ResultCode.SpaceOver) {
				failTask(1605);
			} else if (result == ResultCode.WriteNotPermited) {
				failTask(1608);
			} else if (result == ResultCode.FileBeenlocked) {
				failTask(1609);
			} else if (result == ResultCode.Cancel) {
				cancelTask();
			} else {
				completeTask();
			}

			// Runs after every outcome, so is_running is cleared and the listener always learns
			// that the task ended.
			endTask();

		}
	}

	private void failTask(int failReason) {
		Logger.info("TransThread", "onFail " + transItem.getInt("_id"));
		transItem.setInt("status", 1405);
		transItem.setInt("fail_reason", failReason);
		saveItem();
		if (directTask) {
			notifyStatus(1405);
		}
	}

	/**
	 * An upload asks the service to force-refresh the parent folder's listing and records the
	 * remote/local pair. A download moves temp_path to local_path/file_name and records that pair.
	 * Queue tasks return early because their row was already replaced. The finished row gets
	 * status 1406, a finish time, and conflict_path set to the hashCode of
	 * "type|remote|local|millis".
	 */
	private void completeTask() {
		StringBuilder logSb = new StringBuilder();

		Logger.info("TransThread", "onSuccess " + transItem.getInt("_id"));
		int type = transItem.getInt("task_type");
		String remote = transItem.getString("remote_path");
		String local = transItem.getString("local_path");
		switch (type) {
		case 0:
			File file = new File(transItem.getString("remote_path"));
			Uri uri = FileQuery.buildUriWithExt(file.getParent(),
					0, 0,
					FileType.FILE, -1,
					null, RefreshMode.FORCE, false);
			Intent intent = new Intent(service, EkpKssService.class);
			intent.setAction(KssFileInfoService.ACTION_REFRESH);
			intent.putExtra("account", transItem.getString("account"));
			intent.setData(uri);
			service.startService(intent);
			localFiles.addNode(transItem.getString("account"), remote, local);
			break;
		case 1:
			File f = new File(transItem.getString("temp_path"));
			if (f.exists()) {
				File ff = new File(
						transItem.getString("local_path")
								+ "/"
								+ transItem.getString("file_name"));
				// An existing regular file at the target is deleted first, so makeUniqueFile adds
				// a suffix only when something still holds the name, such as a directory.
				if (ff.isFile() && ff.exists()) {
					ff.delete();
				}
				f.renameTo(makeUniqueFile(ff));
			}
			localFiles.addNode(transItem.getString("account"), remote, 
					local + File.separator + transItem.getString("file_name"));
			break;
		case 3:
		case 2:
			// 不初始化conflictpath
			return;
		}

		String jstr = logSb.append(type).append("|").append(remote).append("|")
				.append(local).append("|").append(System.currentTimeMillis())
				.toString();
		int conflictPath = jstr.hashCode();

		transItem.setLong("finished_time", System.currentTimeMillis());
		transItem.setInt("status", 1406);
		transItem.setInt("conflict_path", conflictPath);
		saveItem();
		notifyStatus(1406);
	}

	/**
	 * A user cancel of a download removes the partial temp file and broadcasts 1408; a cancelled
	 * upload sends nothing. A deactivation broadcasts 1402 instead. No status is written to the
	 * row here.
	 */
	private void cancelTask() {
		Logger.info("TransThread", "onCancel " + transItem.getInt("_id"));
		synchronized (this) {
			if (cancelled) {
				int type = transItem.getInt("task_type");
				if (type == 1) {
					new File(transItem.getString("temp_path"))
							.delete();
					notifyStatus(1408);
				}
			} else {
				notifyStatus(1402);
			}
		}
	}

	private void endTask() {
		Logger.info("TransThread", "onEnd " + transItem.getInt("_id"));
		transItem.setBoolean("is_running", false);
		saveItem();
		// The row is saved before the listener is told, so a listener that reads the row sees
		// is_running false.
		listener.onTaskEnd(transItem.getInt("_id"));
	}

	private void saveItem() {
		transItem.commitChange(resolver);
	}

	/**
	 * Also clears active, so the next verify returns false and stops the transfer.
	 */
	synchronized void cancel() {
		active = false;
		cancelled = true;
	}

	/**
	 * For downloads, blockCount is stored as size. Progress goes to reportProgress under the lock.
	 * The blocks added since the last call are then counted as received for types 1 and 3, or as
	 * sent for type 0. The result tells the library whether to continue.
	 */
	@Override
	public boolean verify(int blockIdx, int blockCount) {
		synchronized (this) {
			if (active) {
				if (transItem.getInt("task_type") == 1) {
	                transItem.setLong("size", blockCount);
	            }
				reportProgress(blockIdx, blockCount);
			}
		}

		Logger.info("TransThread", transItem.getInt("_id") + "   "
				+ blockIdx * 100L / blockCount);
		int type = transItem.getInt("task_type");
		if (type == 1
				|| type == 3) {
			listener.addTransferredSize(false, blockIdx - lastProgress);
		} else if (type == 0
				|| type == 3) {
			listener.addTransferredSize(true, blockIdx - lastProgress);
		}
		lastProgress = blockIdx;

		synchronized (this) {
			return active;
		}
	}

	/**
	 * Throttled: saves cursize and broadcasts status 1400 only when rsize is at least 102400 past
	 * lastReportedSize and more than 1500 ms have passed since the last notice. For example, rsize
	 * 204800 of size 409600 after 2000 ms logs 50 percent.
	 */
	protected void reportProgress(long rsize, long size) {
        if (rsize - lastReportedSize >= 102400L) {
            if (System.currentTimeMillis() - lastNotifyTime
                    > 1500L) {
                lastNotifyTime = System.currentTimeMillis();
                transItem.setLong("cursize", rsize);
                saveItem();
                int percent = (int) (rsize * 100 / size);
				Logger.info("TransThread", transItem.getInt("_id") + "   " + percent);
				broadcastStatus(1400, rsize, size);
            }
        }
	}

	/**
	 * Stops the transfer without marking it cancelled, so cancelTask broadcasts 1402 and expanded
	 * children are saved with status 1402.
	 */
	synchronized void deactivate() {
		active = false;
	}
}
