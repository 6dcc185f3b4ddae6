/*
 * Static Android helpers for storage paths, readable sizes and dates, splitting and copying file
 * names, a hashed device id, manifest meta-data and APK icons. The methods read none of the public
 * static fields. copyFileToDir relies on joinPath, getFileNameWithoutExtension and
 * getFileExtension to choose a free destination name. Failures are mostly logged and turned into
 * null or empty results rather than thrown.
 */
package cn.sybedor.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

public class AppUtils {
	private static String secureDirPath = "/mnt/sdcard/.android_secure";
	
	public static int modeDefault = 0;
	public static int modeFirst = 1;
	public static int modeSecond = 2;

	public static HashSet fileSet = new DefaultFileSet();
	
    public static String mimeTypeZip = "application/zip" ;
	/**
	 * Uses an app-specific folder under the external storage root when media is mounted, otherwise
	 * the internal cache directory, creating it on demand.
	 */
	public static File getAppCacheDir(Context context) {
    	String cacheDirPath;
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		cacheDirPath = String.format(
    				"%s/android/data/%s/cache",
    				Environment.getExternalStorageDirectory().getAbsolutePath(),
    				context.getApplicationInfo().packageName);
    	} else {
    		cacheDirPath = context.getCacheDir().getAbsolutePath();
    	}
    	
    	File cacheDir = new File(cacheDirPath);
    	if (!cacheDir.exists()) {
    		cacheDir.mkdirs();
    	}
    	return cacheDir;
    }
	/**
	 * Picks the largest 1024-based unit the size reaches, and M and K drop the decimal above 100:
	 * 1536 gives 1.5K, 153600 gives 150K, and exactly 102400 gives 100.0K because the test is
	 * strictly greater. The default locale sets the decimal mark.
	 */
	public static String formatSize(long size) {
        String result;
        long m = 1024 * 1024;
        long g = m * 1024;
        long k = 1024;
            
        if (size >= g) {
            result = String.format("%.1fG", (float) size / g);
        } else if (size >= m) {
            float value = (float) size / m;
            result = String.format(value > 100.0F ? "%.0fM" : "%.1fM", value);
        } else if (size >= k) {
            float value = (float) size / k;
            result = String.format(value > 100.0F ? "%.0fK" : "%.1fK", value);
        } else {
           result = String.format("%dB", size);
        }
        return result;
    }
	/**
	 * Joins the context's locale date and time formats with a space; Date reads the long as
	 * milliseconds since the epoch.
	 */
	public static String formatDateTime(Context context, long dateTime_100ns) {
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        Date date = new Date(dateTime_100ns);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }
	/**
	 * Takes the text after the last dot, so archive.tar.gz gives gz; a name with no dot, or one
	 * ending in a dot, gives an empty string.
	 */
	public static String getFileExtension(String filename) {
        int dotPos = filename.lastIndexOf('.');
        String fileExtension = "";
        if (-1 != dotPos) fileExtension = filename.substring(dotPos+1, filename.length());
        return fileExtension;
    }
    /**
     * Adds a separator only when path lacks a trailing one: /a or /a/ with b both give /a/b.
     */
    public static String joinPath(String path, String name) {
        if (path.endsWith(File.separator))
        {
            return path + name;
        }
        else
        {
            return path + File.separator + name;
        }
    }
    public static boolean isExternalStorageMounted() {
    	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    /**
     * sdcard path for example "/mnt/sdcard"
     */
    public static String getExternalStoragePath() {
    	return Environment.getExternalStorageDirectory().getPath();
    }
    /**
     * The Android ID hash fills the high 64 bits; the device id hash, shifted left 32, combined
     * with the SIM serial hash fills the low 64 bits.
     */
    public static String getDeviceUuid(Context context) {
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = null;
		String tmSerial = null;
		// getDeviceId and getSimSerialNumber can throw; a failure is treated like a missing id.
		try {
			tmDevice = tm.getDeviceId();
			tmSerial = tm.getSimSerialNumber();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Nulls become empty strings so hashCode can be called and the same missing values keep
		// giving the same UUID.
		if (tmDevice == null) {
			tmDevice = "";
		}
		String tempSerial = tmSerial;
		if (tmSerial == null) {
			tempSerial = "";
		}
		final String androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String tempAndroidId = androidId;
		if (androidId == null) {
			tempAndroidId = "";
		}
		UUID deviceUuid = new UUID((long) tempAndroidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tempSerial.hashCode());
		return deviceUuid.toString();
	}
    /**
     * Returns an empty string when there is no meta-data, the key is absent or the lookup throws;
     * Bundle.getString can still give null for a non-string value.
     */
    public static String getMetaDataString(Context context, String key) {
		String result = "";
		
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			if (bundle != null) {
				if (bundle.containsKey(key)) {
					result = bundle.getString(key);
				}
			}
		} catch (Exception e) {
			Log.w("Util", e);
		}
		
		return result;
	}
    /**
     * Unlike getFileExtension's empty result, a name with no dot also gives an empty string here,
     * not the whole name.
     */
    public static String getFileNameWithoutExtension(String filename) {
        int dotPos = filename.lastIndexOf('.');
        String fileNameWithoutExtension = "";
        if (-1 != dotPos) {
            fileNameWithoutExtension = filename.substring(0, dotPos);
        }
        return fileNameWithoutExtension;
    }
    /**
     * Returns the new file's path, or null if the source is missing or is a directory, the folder
     * or file cannot be created, or I/O fails.
     */
    public static String copyFileToDir(String source, String dstDir) {
        File file = new File(source);
        if (!file.exists() || file.isDirectory()) {
        	Log.v("Util", "copyFile: file not exist or is directory, " + source);
            return null;
        }
        
        String dstPath = null;
        FileInputStream fi = null;
        FileOutputStream fo = null;
        try {
            File dir = new File(dstDir);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return null;
                }
            }
            dstPath = AppUtils.joinPath(dstDir, file.getName());
            File dstFile = new File(dstPath);
            // Inserts a counter before the extension until a name is free: with notes.txt taken it
            // tries notes 1.txt, then notes 2.txt; README becomes README 1.
            int count = 1;
            while (dstFile.exists()) {
                String fileName = -1 == file.getName().lastIndexOf('.')
                        ? file.getName() + " " + count
                        : AppUtils.getFileNameWithoutExtension(file.getName())
                        + " " + count + "." + AppUtils.getFileExtension(file.getName());
                dstPath = AppUtils.joinPath(dstDir,fileName);
                dstFile = new File(dstPath);
                count++;
            }
            // False means the name appeared after the existence check, so the copy is abandoned.
            if (!dstFile.createNewFile()) {
                return null;
            }
            fi = new FileInputStream(file);
            fo = new FileOutputStream(dstFile);
            final int buffer_len = 100 * 1024;
            byte[] buffer = new byte[buffer_len];
            int len = 0;
            while ((len = fi.read(buffer, 0, buffer_len)) != -1) {
                fo.write(buffer, 0, len);
            }
            return dstPath;
        } catch (FileNotFoundException e) {
            Log.e("Util","copyFile: file not found, " + source);
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            Log.e("Util","copyFile: " + e.toString());
            return null;
        } finally {
            try {
                if (fi != null)
                    fi.close();
                if (fo != null)
                    fo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Parses the APK without installing it; null when parsing fails or when loading the icon runs
     * out of memory.
     */
    public static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            Drawable icon = null;
            try {
                icon = pm.getApplicationIcon(appInfo);
            } catch (OutOfMemoryError e) {
                Log.e("Util",e.toString());
            }
            return icon;
        }
        return null;
    }
}
