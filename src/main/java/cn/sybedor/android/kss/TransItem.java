/*
 * Holds one transfer task, read from or written to the sybedor_trans table through its content
 * Uri. Three private constructors build new tasks: an upload from a local path, or a download from
 * a FileInfo or a TransInfo. Each sets the task type, a status, the paths and a conflict key, and
 * the public generate* factories choose among them. The Cursor constructor loads an existing row
 * instead. Column values are read and written through AbsData, and the overrides here synchronise
 * those accesses on the item.
 */
package cn.sybedor.android.kss;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.sybedor.android.utils.AbsData;
import cn.sybedor.android.utils.SchemaBuilder;
import com.sybedor.client.model.FileInfo;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * One transfer task stored as a row of the "sybedor_trans" table. Each constructor sets the task
 * type and a STATUS; a task is ready to start only while STATUS is STATUS_WAITING.
 */
public class TransItem extends AbsData {
	
    /**
     * Path segment shared by getContentUri and TransProvider's Uri registration; both must agree
     * for the provider to match.
     */
    protected static String CONTENT_NAME = "trans";
    public static final String TABLE_NAME = "sybedor_trans";
    
    public static final String TASK_TYPE = "task_type";
    public static final String FILE_ID = "file_id";
    public static final String FILE_NAME = "file_name";
    public static final String SIZE = "size";
    public static final String CURSIZE = "cursize";
    public static final String SPEED = "speed";
    public static final String REMOTE_PATH = "remote_path";
    public static final String LOCAL_PATH = "local_path";
    public static final String TEMP_PATH = "temp_path";
    public static final String STATUS = "status";
    public static final String FAIL_REASON = "fail_reason";
    public static final String IDENTIFY_ID = "identify_id";
    public static final String ACCOUNT = "account";
    public static final String CONFLICT_PATH = "conflict_path";
    public static final String SHA1 = "sha1";
    public static final String DIRECT_TASK = "direct_task";
    public static final String IS_RUNNING = "is_running";
    public static final String FINISHED_TIME = "finished_time";

    // 等待
    public static final int STATUS_WAITING = 1403;
    // 正在传输
    public static final int STATUS_RUNNING = 1400;
    // 暂停
    public static final int STATUS_PAUSED = 1402;
    // 传输失败
    public static final int STATUS_FAILED = 1405;
    // 传输失败，且无法续传
    public static final int STATUS_CAN_NOT_RESUME = 1407;
    // 传输成功
    public static final int STATUS_SUCCEED = 1406;
    // 已经删除
    public static final int STATUS_DELETED = 1408;
    

    // 事务类型
    public static final int TASK_UPLOAD = 0;
    public static final int TASK_DOWNLOAD = 1;
    public static final int TASK_UPLOAD_ANALYSE = 2;
    public static final int TASK_DOWNLOAD_ANALYSE = 3;

    // 传输失败原因
    // 下载或上传失败未知错误
    public static final int FAIL_ERROR = 1600;
    // 上传文件太大
    public static final int FAIL_TOO_LARGE = 1601;
    // 上传文件太小
    public static final int FAIL_TOO_SMALL = 1602;
    // 网络超时
    public static final int FAIL_NET_TIME_OUT = 1604;
    // 空间不足
    public static final int FAIL_SPACE_OVER = 1605;
    // 数据损坏
    public static final int FAIL_DATA_CORRUPTED = 1606;
    // 需要重新请求
    public static final int FAIL_NEED_REQUEST = 1607;
    // 文件不可写
    public static final int FAIL_WRITE_NOT_PERMITED = 1608;
    // 文件被锁定
    public static final int FAIL_FILE_LOCKED = 1609;

    /**
     * Each column name sits in exactly one set by value type, and the four sets are handed to the
     * AbsData constructor.
     */
    private static final Set COLUMNS_STR = new HashSet();
	private static final Set COLUMNS_LONG = new HashSet();
	private static final Set COLUMNS_INT = new HashSet();
	private static final Set COLUMNS_BOOL = new HashSet();
	
	static {
	    COLUMNS_BOOL.add(DIRECT_TASK);
        COLUMNS_BOOL.add(IS_RUNNING);
        
        COLUMNS_INT.add(TASK_TYPE);
        COLUMNS_INT.add(STATUS);
        COLUMNS_INT.add(FAIL_REASON);
        COLUMNS_INT.add(SPEED);
        COLUMNS_INT.add("_id");
        // CONFLICT_PATH holds an int hash of a task key rather than a path, so it is typed as int.
        COLUMNS_INT.add(CONFLICT_PATH);
        COLUMNS_INT.add(IDENTIFY_ID);

        COLUMNS_STR.add(FILE_NAME);
        COLUMNS_STR.add(FILE_ID);
        COLUMNS_STR.add(LOCAL_PATH);
        COLUMNS_STR.add(REMOTE_PATH);
        COLUMNS_STR.add(TEMP_PATH);
        COLUMNS_STR.add(ACCOUNT);
        COLUMNS_STR.add(SHA1);

        COLUMNS_LONG.add(SIZE);
        COLUMNS_LONG.add(CURSIZE);
        COLUMNS_LONG.add(FINISHED_TIME);
	}


	/**
	 * Table schema handed to TransProvider's DatabaseHelper when the database is opened.
	 */
	static final SchemaBuilder tableDef = new TransTable(TABLE_NAME);
	
    private static Uri sContentUri;
	
	TransThread pending;
	public static TransItem generateDownloadTransItem(Context c, 
	        boolean directTask, TransInfo fileInfo, String targetPath,
	        String account) {
	    return new TransItem(c, directTask, fileInfo, targetPath, account);
    }
	
	/**
	 * Same as generateDownloadTransItem, but takes a FileInfo and so reaches the FileInfo
	 * constructor.
	 */
	public static TransItem generateDownloadTransItemTransItem(Context c, 
            boolean directTask, FileInfo fileInfo, String targetPath,
            String account) {
        return new TransItem(c, directTask, fileInfo, targetPath, account);
    }
    
    public static TransItem generateUploadTransItem(Context c, 
            String file, String folder, String account, 
            long maxLimit, String contentId) {
        return new TransItem(c, file, folder, account, maxLimit, contentId);
    }
	
	public static Uri getContentUri() {
	    // Built lazily on first use, since the provider authority must be known by then; later
	    // calls reuse the cached Uri.
	    if (sContentUri == null) {
	        sContentUri = Uri.withAppendedPath(
	                EkpKssProvider.getAuthorityUri(), 
	                CONTENT_NAME);
	    }
	    
	    return sContentUri;
	}
	
	/**
	 * Synchronised with the getters and setters, so a commit does not interleave with a concurrent
	 * change to this item.
	 */
	public synchronized void commitChange(ContentResolver cr) {
	    super.commitChange(cr);
	}
	
    @Override
    protected Uri getBaseUri() {
        return TransItem.getContentUri();
    }
    

    public synchronized int getInt(String ckey) {
        return super.getInt(ckey);
    }

    public synchronized long getLong(String ckey) {
        return super.getLong(ckey);
    }
    public synchronized String getString(String ckey) {
        return super.getString(ckey);
    }
    public synchronized boolean getBoolean(String ckey) {
        return super.getBoolean(ckey);
    }
    
    /**
     * Only STATUS_WAITING counts as ready; running, paused, failed, succeeded, deleted or any
     * other value returns false.
     */
    public boolean isReadyToStart() {
        int status = getInt(STATUS);
        switch (status) {
        case STATUS_WAITING:
            return true;
        default :
            return false;
        }
    }


    public synchronized void setBoolean(String ckey, Boolean cvalue) {
        super.setBoolean(ckey, cvalue);
    }

    protected synchronized void setInt(String ckey, int cvalue) {
        super.setInt(ckey, cvalue);
    }
    
    protected synchronized void setLong(String ckey, long cvalue) {
        super.setLong(ckey, cvalue);
    }

    protected synchronized void setString(String ckey, String cvalue) {
        super.setString(ckey, cvalue);
    }
	
	private TransItem(Context c, String file, String folder, String account, 
	        long maxLimit, String contentId) {
	    super(true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
	    
	    File f = new File(file);
	    
	    // Anything that is not a regular file, such as a directory or a missing path, becomes an
	    // upload-analyse task with no size or SHA1.
	    if (f.isFile()) {
	        setInt(TASK_TYPE, TransItem.TASK_UPLOAD);
	        setLong(SIZE, f.length());
	        // With maxLimit 100, a 150-byte file is marked as not resumable and too large. A
	        // 0-byte file gets the too-small reason. Only 1 to 100 bytes starts waiting.
	        if (f.length() > maxLimit) {
	            setInt(STATUS, STATUS_CAN_NOT_RESUME);
	            setInt(FAIL_REASON, FAIL_TOO_LARGE);
	        } else if (f.length() == 0) {
	            setInt(STATUS, STATUS_CAN_NOT_RESUME);
	            setInt(FAIL_REASON, FAIL_TOO_SMALL);
	        } else {
	            setInt(STATUS, STATUS_WAITING);
	        }
	        setString(SHA1, contentId);
	    } else {
	        setInt(TASK_TYPE, TransItem.TASK_UPLOAD_ANALYSE);
	        setInt(STATUS, STATUS_WAITING);
	    }
	    ContentResolver cr = c.getContentResolver();
	    // The remote path is the target folder plus the local file's name, passed through
	    // KssFile.normalizePath. For example, folder "/docs" and file "/sdcard/a.txt" normalise
	    // "/docs/a.txt".
	    String remotePath = KssFile.normalizePath(cr, folder + "/" + f.getName());
	    
	    setString(FILE_NAME, f.getName());
        setString(REMOTE_PATH, remotePath);
        setString(LOCAL_PATH, f.getAbsolutePath());
        setString(ACCOUNT, account);
        
        // The key appends the file name to remotePath again and ends with the raw file argument.
        // The example above hashes "upload|<normalised path>/a.txt|/sdcard/a.txt". Equal inputs
        // give equal keys, but distinct keys can still share a hash.
        String conflictKey = remotePath + "/" + f.getName();
        int keyHash = ("upload|" + conflictKey + "|" + file).hashCode();
        setInt(CONFLICT_PATH, keyHash);
	}
	
	private TransItem(Context c, boolean directTask, FileInfo fileInfo, 
	        String targetPath, String account) {
	    super(true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
	    
	    // Folder downloads become analyse tasks with no size, SHA1 or temp path; only file
	    // downloads get those.
	    if (fileInfo.isFolder()) {
	        setInt(TASK_TYPE, TransItem.TASK_DOWNLOAD_ANALYSE);
	        setString(FILE_NAME, fileInfo.name);
	        setString(FILE_ID, fileInfo.fileId);
	        setInt(STATUS, STATUS_WAITING);
	        
	        ContentResolver cr = c.getContentResolver();
	        String remotePath = KssFile.normalizePath(cr, fileInfo.path);
	        
	        setString(REMOTE_PATH, remotePath);
	        setString(LOCAL_PATH, targetPath);
	        setString(ACCOUNT, account);
	        setBoolean(DIRECT_TASK, directTask);
	        int keyHash = ("download|" + remotePath + "|" + targetPath).hashCode();
	        setInt(CONFLICT_PATH, keyHash);
	    } else {
	        setInt(TASK_TYPE, TransItem.TASK_DOWNLOAD);
	        setLong(SIZE, fileInfo.size);
	        setString(FILE_NAME, fileInfo.name);
	        setString(FILE_ID, fileInfo.fileId);
	        setString(SHA1, fileInfo.sha1);
	        setInt(STATUS, STATUS_WAITING);
	        
	        ContentResolver cr = c.getContentResolver();
	        String remotePath = KssFile.normalizePath(cr, fileInfo.path);
	        
	        setString(REMOTE_PATH, remotePath);
	        setString(LOCAL_PATH, targetPath);
            // Partial data goes into a file named after the SHA1 inside the target directory: sha1
            // "abc" with target "/sdcard/dl" gives "/sdcard/dl/abc".
            setString(TEMP_PATH, targetPath  + "/" + fileInfo.sha1);
            setString(ACCOUNT, account);
            setBoolean(DIRECT_TASK, directTask);
            // This key hashes the normalized remotePath.
            int keyHash = ("download|" + remotePath + "|" + targetPath).hashCode();
            setInt(CONFLICT_PATH, keyHash);
	    }
	}
	
	private TransItem(Context c, boolean directTask, TransInfo fileInfo, 
            String targetPath, String account) {
        super(true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
        
        String remotePath = fileInfo.path;
        String fileId = fileInfo.fileId;
        
        int taskType = TransItem.TASK_DOWNLOAD;
        if (fileInfo.isFolder) {
            taskType = TransItem.TASK_DOWNLOAD_ANALYSE;
        }
        // Unlike the FileInfo constructor, this one sets the temp path and SHA1 even when the info
        // is a folder.
        String tmp = targetPath + "/" + fileInfo.sha1;
        setString(TEMP_PATH, tmp);
        // The name is taken from the raw remote path before normalising: "/docs/report.pdf" gives
        // "report.pdf".
        File f = new File(remotePath);
        
        setInt(TASK_TYPE, taskType);
        setString(FILE_NAME, f.getName());
        setString(FILE_ID, fileId);
        setString(SHA1, fileInfo.sha1);
        setInt(STATUS, STATUS_WAITING);
        
        ContentResolver cr = c.getContentResolver();
        remotePath = KssFile.normalizePath(cr, remotePath);
        
        setString(REMOTE_PATH, remotePath);
        setString(LOCAL_PATH, targetPath);
        setString(ACCOUNT, account);
        setBoolean(DIRECT_TASK, directTask);
        int keyHash = ("download|" + remotePath + "|" + targetPath).hashCode();
        setInt(CONFLICT_PATH, keyHash);
    }
	
	/**
	 * Loads an existing task from the cursor's current row rather than building a new one.
	 */
	public TransItem(Cursor c) {
        super(c, true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
    }

}
