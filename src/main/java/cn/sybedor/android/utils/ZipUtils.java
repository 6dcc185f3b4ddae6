package cn.sybedor.android.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts zip archives into a directory on disk.
 */
public class ZipUtils {
    /**
     * Decompress zip package
     * @param file the zip file
     * @param outpath the target directory
     * @throws IOException
     */
    public static void unzip(File file, String outpath) throws IOException{
        // The target directory is created first so the canonical paths in isInside resolve against
        // a real directory.
        File file01 = new File(outpath);
        if (!file01.exists()) {
            file01.mkdirs();
        }
        ZipFile zipFile = new ZipFile(file);
        try {
        // baseDir is built from outpath the same way as entry paths, so both sides of the containment
        // check are built the same way.
        File baseDir = new File(outpath + File.separator);
        for (Enumeration entries = zipFile.entries(); entries.hasMoreElements();) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            InputStream input = zipFile.getInputStream(entry);
            try {
            // Entry names are already decoded by ZipFile, so non-ASCII entry names are used as they are
            String filename = outpath + File.separator + entry.getName();
            String s2 = filename;
            File file02 = new File(s2);
            // An entry whose canonical path escapes baseDir (for example "../x") aborts the whole
            // extraction. Entries already written stay on disk.
            if (!isInside(baseDir, file02)) {
                input.close();
                throw new IOException("Zip entry outside target directory: " + entry.getName());
            }
            // Existing files are overwritten below; existing directories are reused as they are.
            if (!file02.exists()) {
                File file03 = file02.getParentFile();
                if (!file03.exists()) {
                    file03.mkdirs();
                }
                if (entry.isDirectory()) {
                    file02.mkdir();
                } else {
                    file02.createNewFile();
                }
            }
            if (file02.isFile()) {
                OutputStream fileOutputStream = new FileOutputStream(file02);
                try {
                byte buffer[] = new byte[10 * 1024];
                int len = 0;
                while ((len = input.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, len);
                }
                input.close();
                } finally {
                fileOutputStream.close();
                }
            }
            } finally {
                input.close();
            }
        }
        } finally {
            zipFile.close();
        }
    }

    /**
     * True when target is base itself or lies under it. The separator is appended so "/out" does
     * not match "/outside".
     */
    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (targetPath.equals(basePath)) {
            return true;
        }
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return targetPath.startsWith(basePath);
    }
}
