package cn.sybedor.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

/**
 * App directories and whole-file operations. The boolean operations report success instead of
 * throwing.
 */
public class StorageUtils {

    /**
     * external: the app cache on external storage when mounted (AppUtils.getAppCacheDir), else
     * the internal cache dir.
     */
    public static File getCacheDir(Context context, boolean external) {
        return external ? AppUtils.getAppCacheDir(context) : context.getCacheDir();
    }

    /**
     * cache: the directory for cached documents (getCacheDir(context, true)); otherwise the app's
     * files directory on external storage, or the internal one when that is unavailable.
     */
    public static File getStorageDir(Context context, boolean cache) {
        if (cache) {
            return getCacheDir(context, true);
        }
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    public static File getStorePath(Context context, boolean cache) {
        return getStorageDir(context, cache);
    }

    /**
     * True when child is parent itself or lies below it: "/a" holds "/a" and "/a/b", not "/ab".
     */
    public static boolean isPathInside(String parent, String child) {
        if (parent == null || child == null) {
            return false;
        }
        String p = new File(parent).getAbsolutePath();
        String c = new File(child).getAbsolutePath();
        if (c.equals(p)) {
            return true;
        }
        return c.startsWith(p.endsWith(File.separator) ? p : p + File.separator);
    }

    public static boolean isParentPath(String parent, String child) {
        return isPathInside(parent, child);
    }

    /**
     * Deletes a file or a whole directory tree. True when nothing is left.
     */
    public static boolean deleteFile(File file) {
        File[] subs = file.listFiles();
        if (subs != null) {
            for (File sub : subs) {
                deleteFile(sub);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Copies the content of one file over another.
     */
    public static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[64 * 1024];
            for (int len = in.read(buf); len >= 0; len = in.read(buf)) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Makes the file's directory and clears the path, so the file can be written anew.
     */
    public static boolean prepareFile(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (file.exists()) {
            deleteFile(file);
        }
        return !file.exists() && (parent == null || parent.isDirectory());
    }

    /**
     * Renames, or copies and deletes when a rename is not possible (another volume).
     */
    public static boolean moveFile(File from, File to) {
        File parent = to.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (from.renameTo(to)) {
            return true;
        }
        return from.isFile() && copyFile(from, to) && from.delete();
    }

    public static boolean move(File from, File to) {
        return moveFile(from, to);
    }

    /**
     * Sets the rwx bits of mode (e.g. 0775). uid and gid are not changed. Returns 0, or -1 on
     * failure.
     */
    public static int setPermissions(String path, int mode, int uid, int gid) {
        PosixFilePermission[] bits = {
                PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE,
                PosixFilePermission.OTHERS_READ, PosixFilePermission.GROUP_EXECUTE,
                PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
                PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE,
                PosixFilePermission.OWNER_READ };
        Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>();
        for (int i = 0; i < bits.length; i++) {
            if ((mode & (1 << i)) != 0) {
                perms.add(bits[i]);
            }
        }
        try {
            Files.setPosixFilePermissions(new File(path).toPath(), perms);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
