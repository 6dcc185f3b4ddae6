package cn.sybedor.android.utils;

import java.io.File;

/**
 * Path-based helpers over whole directory trees.
 */
public class FileUtils {

    /**
     * Bytes in the file, or in every file below the directory.
     */
    public static long getSize(String path) {
        File file = new File(path);
        File[] subs = file.listFiles();
        if (subs == null) {
            return file.length();
        }
        long size = 0;
        for (File sub : subs) {
            size += getSize(sub.getAbsolutePath());
        }
        return size;
    }

    public static boolean deleteFile(String path) {
        return StorageUtils.deleteFile(new File(path));
    }
}
