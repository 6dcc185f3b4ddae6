package cn.sybedor.android.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.sybedor.e.R;

import java.io.File;

public class CacheManager {
	private static CacheManager instance;
	/**
	 * Must be set through setContext before getDirPath runs, since that method reads it without a
	 * null check.
	 */
	private static Context context;
	
	private CacheManager() {
	}
	
	public static CacheManager getInstance() {
		if(instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}
	
	public static void setContext(Context context) {
		CacheManager.context = context;
	}
	
	/**
	 * retrieve the last segment in the path.
	 * path: /eecloud/src/net/sybedor
	 * return: sybedor
	 * 
	 * read document path2/ return path2
	 * and: /eecloud/path1 return : path1
	 */
	public static String getLastSegment(String path) {
		// Returns "" for null, empty or "/" input. Trailing slashes are stripped recursively, e.g.
		// "a//" gives "a". A path with no slash is returned whole.
		String segment = "";
		if(!TextUtils.isEmpty(path)) {
			int size = path.length();
			int lastSeg = path.lastIndexOf("/");
			if(size - 1 == lastSeg) {
				if(size != 1) {
					segment = getLastSegment(path.substring(0, size - 1));
				}
			}else {
				segment = path.substring(lastSeg + 1);
			}
		}
		return segment;
	}
	
	public File getFileInDir(String filename, String path) {
		return new File(getDirPath(path), filename);
	}
	
	/**
	 * to get the directory of path, creating it if needed.
	 */
	public String getDirPath(String path) {
		String dirPath;
		// The base is the external storage root when it is mounted, otherwise the app's internal
		// cache dir. Either way a livespace-named folder sits between the base and path.
		if(Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + 
					"/" + context.getString(R.string.livespace) + "/" + path;
		}else {
			dirPath = context.getCacheDir().getAbsolutePath() + "/" 
					+ context.getString(R.string.livespace) + "/" + path;
		}
		File file = new File(dirPath);
		if(!file.isDirectory()) {
			// The result of mkdirs is ignored, so the returned path may not exist.
			file.mkdirs();
		}
		return dirPath;
	}
	
	/**
	 * to get the part of filePath after the directory of path.
	 * filePath: <dir of path>/filename.ext
	 * return : /filename.ext
	 * 
	 * or filePath : <dir of path>/
	 * return : /
	 * 
	 * not startWith the directory of path : null
	 */
	public File getRelativeFile(String filePath, String path) {
		File file = null;
		// Each getDirPath call may create the directory. Example: dir "/sd/x/p" and filePath
		// "/sd/x/p/a.jpg" give File("/a.jpg"), while a filePath equal to the dir gives null.
		if(filePath.startsWith(getDirPath(path))
				&& filePath.length() > getDirPath(path).length()) {
			file = new File(filePath.substring(getDirPath(path).length()));
		}
		return file;
	}
}
