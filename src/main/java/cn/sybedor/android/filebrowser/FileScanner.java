/*
 * Lists the files of one browser category. listFiles2 picks a source by type: the top level of
 * external storage for All, a recursive walk of external storage for Doc (and for Apk on API 13
 * and below), and otherwise a MediaStore query, plus installed non-system apps for Apk. Results
 * from the recursive walks skip the FileFilter, while the other results lose any entry the filter
 * rejects. getFileType classifies a single path by MIME information first and then by extension.
 */
package cn.sybedor.android.filebrowser;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import cn.sybedor.android.utils.AppUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileScanner {

    private Context context;
    private static String ZIP_MIME = "application/zip";
    private final static String[] ZIP_EXTENSIONS = {"zip", "rar"};
    private static Pattern DOC_PATTERN = Pattern.compile(
            ".*(\\.wps|\\.wpt|\\.doc|\\.dot|\\.rtf|\\.docx|\\.txt|\\.pdf"
            + "|\\.et|\\.ett|\\.xls|\\.xlt|\\.xlsx|\\.xml|\\.csv|\\.html|\\.htm"
            + "|\\.dps|\\.dpt|\\.ppt|\\.pps|\\.pot|\\.pptx)$", Pattern.CASE_INSENSITIVE);

    public FileScanner(Context context) {
        this.context = context;
    }

    /**
     * Zip, Apk and Theme all query the general external files table; types without a case return
     * null, and listFiles2 then queries nothing for them.
     */
    private Uri getContentUri(BrowserBase type) {
        Uri uri = null;
        switch (type) {
        case Music:
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            break;
        case Video:
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            break;
        case Picture:
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            break;
        case Zip:
            uri = Uri.parse("content://media/external/file");
            break;
        case Apk:
            uri = Uri.parse("content://media/external/file");
            break;
        case Theme:
            uri = Uri.parse("content://media/external/file");
            break;
        default:
            break;
        }
        return uri;
    }

    public static BrowserBase getFileType(String path) {

        FileTypeInfo info = MimeTypes.getFileTypeInfo(path);
        BrowserBase type;
        if (info != null) {
            // MIME information is checked before the extension: audio, video and image type ids
            // map directly, and an extension found in AppUtils.fileSet gives Doc.
            if (MimeTypes.isAudioFileType(info.typeId)) {
                return BrowserBase.Music;
            } else if (MimeTypes.isVideoFileType(info.typeId)) {
                return BrowserBase.Video;
            } else if (MimeTypes.isImageFileType(info.typeId)) {
                return BrowserBase.Picture;
            } else if (AppUtils.fileSet.contains(info.extension)) {
                return BrowserBase.Doc;
            }
        }

        // As a fallback, the text after the last dot is compared ignoring case: "a/B.RAR" gives
        // Zip, "a/readme" with no dot gives Other, and "a.b/c" yields "b/c" and so Other.
        int index = path.lastIndexOf('.');
        if (index < 0)
            type = BrowserBase.Other;
        else {
            String extension = path.substring(index + 1);
            if (extension.equalsIgnoreCase("apk"))
                type = BrowserBase.Apk;
            else if (extension.equalsIgnoreCase("mtz"))
                type = BrowserBase.Theme;
            else if (containsIgnoreCase(extension, ZIP_EXTENSIONS))
                type = BrowserBase.Zip;
            else
                type = BrowserBase.Other;
        }
        return type;
    }

    private List listInstalledApks() {
        PackageManager pm = context.getPackageManager();
        List apps = pm.getInstalledPackages(8192);
        List<File> files = new ArrayList<File>();

        Iterator it = apps.iterator();
        while (it.hasNext()) {
            PackageInfo pi = (PackageInfo) it.next();

            // skip system apps
            if ((pi.applicationInfo.flags & 0x1) != 0)
                continue;
            // Each user package kept adds its installed APK file, taken from sourceDir.
            files.add(new File(pi.applicationInfo.sourceDir));
        }

        return files;
    }

    /**
     * Walks depth first and adds matching files to dataList; a directory whose listFiles is null
     * or empty is skipped silently. With isApk only names ending in .apk match, otherwise a name
     * must match DOC_PATTERN, and case is ignored in both cases.
     */
    private void collectFiles(File dir, ArrayList dataList, boolean isApk) {
        File[] list = dir.listFiles();
        if (list == null || list.length <= 0) {
            return;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                collectFiles(f, dataList, isApk);
            } else if (isApk) {
                if (f.getName().toLowerCase().endsWith(".apk"))
                    dataList.add(f);
            } else {
                Matcher m = DOC_PATTERN.matcher(f.getName());
                if (m.matches())
                    dataList.add(f);
            }
        }
    }

    private void filterFiles(ArrayList dataList, FileFilter fileFilter,
            boolean dirMatch) {
        Iterator it = dataList.iterator();
        while (it.hasNext()) {
            File f = (File) it.next();
            // Removes a directory when dirMatch is false, and removes any entry the filter rejects
            // in both cases; removal goes through the iterator so the loop can go on over the same
            // list.
            if ((!dirMatch && f.isDirectory()) || !fileFilter.accept(f)) {
                it.remove();
            }
        }
    }

    private static boolean containsIgnoreCase(String str, String[] arr) {
        int len = arr.length;
        boolean found = false;
        for (int i = 0; i < len; ++i) {
            if (arr[i].equalsIgnoreCase(str)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Picture is limited to the DCIM folder of external storage, Theme and Apk match by file
     * suffix, and Zip by MIME type; other types get null, which selects every row of their table.
     */
    private String getSelection(BrowserBase type) {
        String selection = null;
        switch (type) {
        case Picture:
            selection = "_data LIKE '"
                    + Environment.getExternalStorageDirectory().getPath()
                    + "/DCIM/%'";
            break;
        case Theme:
            selection = "_data LIKE '%.mtz'";
            break;
        case Apk:
            selection = "_data LIKE '%.apk'";
            break;
        case Zip:
            selection = "(mime_type = '" + ZIP_MIME + "')";
            break;
        }
        return selection;
    }

    private ArrayList listFiles2(BrowserBase type, FileFilter fileFilter,
            Comparator comparator) {
        ArrayList dataList = new ArrayList();
        // All lists only the first level of external storage and keeps directories, so the filter
        // alone decides what stays.
        if (type == BrowserBase.All) {
            File[] top = new File(AppUtils.getExternalStoragePath()).listFiles();
            if (top != null)
                dataList.addAll(Arrays.asList(top));
            filterFiles(dataList, fileFilter, true);
        } else if (type == BrowserBase.Apk
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
            collectFiles(Environment.getExternalStorageDirectory(), dataList,
                    true);

        } else if (type == BrowserBase.Doc) {
            collectFiles(Environment.getExternalStorageDirectory(), dataList,
                    false);
        } else {
            Uri uri = getContentUri(type);
            String selection = getSelection(type);
            if (uri != null) {
                String[] columns = { "_id", "_data", "date_modified" };
                String sortOrder = "date_modified DESC";
                Cursor cursor = context.getContentResolver().query(uri,
                        columns, selection, null, sortOrder);
                // Only the _data path of each row is used, and rows arrive newest first by
                // date_modified.
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString( cursor
                            .getColumnIndex("_data"));
                    dataList.add(new File(path));
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Installed user apps are appended after the MediaStore matches and then go through
            // the same filter.
            if (type == BrowserBase.Apk) {
                dataList.addAll(listInstalledApks());
            }
            filterFiles(dataList, fileFilter, false);
        }

        return dataList;

    }

    public ArrayList queryFiles(BrowserBase type, FileFilter fileFilter,
            Comparator comparator) {
        return listFiles2(type, fileFilter, comparator);
    }
}
