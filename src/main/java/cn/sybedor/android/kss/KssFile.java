package cn.sybedor.android.kss;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import cn.sybedor.android.utils.AbsData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * One row of the "entities" table, read through FileProvider: a remote file (type 1) or folder
 * (type 0), with its full "path" and a "favorite" flag.
 */
public class KssFile extends AbsData {

    private static final Set COLUMNS_STR = new HashSet();
    private static final Set COLUMNS_INT = new HashSet();
    private static final Set COLUMNS_LONG = new HashSet();
    private static final Set COLUMNS_BOOL = new HashSet();

    public static final String[] PROJECTION_FAST = { "_id", "file_id", "name", "path", "type",
            "sha1", "size" };
    private static final String[] BASE_COLUMNS = { "_id", "folder_id", "file_id", "name",
            "path", "sha1", "type", "size", "create_time", "modify_time", "rev", "extension",
            "_count", "file_count", "power", "is_manager", "share_state", "favorite" };
    /** The base columns and each category's count and preview columns. */
    public static final String[] PROJECTION_NORMAL;
    public static final String[] PROJECTION_FULL;

    static {
        FileCategory category = FileCategory.getInstance();
        ArrayList normal = new ArrayList();
        Collections.addAll(normal, BASE_COLUMNS);
        Collections.addAll(normal, category.getTypeNames());
        Collections.addAll(normal, category.getPrePrefixes());
        PROJECTION_NORMAL = (String[]) normal.toArray(new String[normal.size()]);
        normal.add("cache_id");
        normal.add("extra");
        PROJECTION_FULL = (String[]) normal.toArray(new String[normal.size()]);

        Collections.addAll(COLUMNS_STR, new String[] { "file_id", "name", "path", "sha1",
                "rev", "extension", "extra", "account" });
        Collections.addAll(COLUMNS_STR, category.getPrePrefixes());
        Collections.addAll(COLUMNS_INT, new String[] { "_id", "folder_id", "type", "_count",
                "file_count", "power", "is_manager", "share_state", "cache_id", "favorite" });
        Collections.addAll(COLUMNS_INT, category.getTypeNames());
        Collections.addAll(COLUMNS_LONG, new String[] { "size", "create_time", "modify_time" });
    }

    private static Uri sContentUri;
    private static Uri sPathBaseUri;

    public KssFile(Cursor c) {
        super(c, false, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
    }

    /**
     * authority/kss. A query gives the favourite files with their "account"; change
     * notifications for file listings are sent under this Uri (kss/folderId[/id]).
     */
    public static Uri getContentUri() {
        if (sContentUri == null) {
            sContentUri = Uri.withAppendedPath(EkpKssProvider.getAuthorityUri(), "kss");
        }
        return sContentUri;
    }

    public static Uri getNotifyBaseUri() {
        return getContentUri();
    }

    /**
     * authority/path; a file listing is queried as path/remote/path?parameters (FileQuery).
     */
    public static Uri getPathBaseUri() {
        if (sPathBaseUri == null) {
            sPathBaseUri = Uri.withAppendedPath(EkpKssProvider.getAuthorityUri(), "path");
        }
        return sPathBaseUri;
    }

    @Override
    protected Uri getBaseUri() {
        return getContentUri();
    }

    public String getPath() {
        return getString("path");
    }

    public boolean isFavorite() {
        return getInt("favorite") != 0;
    }

    /**
     * Number of path segments: "/" is 0, "/a" is 1, "/a/b" is 2.
     */
    public static int getDepth(String path) {
        String collated = FileProvider.collatePath(path);
        int depth = 0;
        for (int i = 0; i < collated.length(); i++) {
            if (collated.charAt(i) == '/') {
                depth++;
            }
        }
        return depth;
    }

    /**
     * The remote path in the form the tables keep it: single slashes, one leading slash and no
     * trailing one ("/" for the root).
     */
    public static String normalizePath(ContentResolver cr, String path) {
        String collated = FileProvider.collatePath(path);
        return collated.length() == 0 ? "/" : collated;
    }

    /**
     * The path under which a folder in a share ("/sharebox/space/a/b") is known: the index keeps
     * what others share under the share root, and FileInfoSyncTask looks the folder's id up and
     * saves its listing by this path, so it is the collated path itself.
     */
    public static String getRealPath(ContentResolver cr, String userSpace, String userId,
            String path) {
        return FileProvider.collatePath(path);
    }

    /**
     * A folder's preview column holds one "sha1:relative path" line per preview image. Returns
     * (full path, sha1) pairs.
     */
    public static Pair<String, String>[] parserPreviews(String path, String preview) {
        ArrayList result = new ArrayList();
        if (!TextUtils.isEmpty(preview)) {
            for (String line : preview.split("\n")) {
                int sep = line.indexOf(':');
                if (sep > 0) {
                    result.add(new Pair<String, String>(path + "/" + line.substring(sep + 1),
                            line.substring(0, sep)));
                }
            }
        }
        return (Pair<String, String>[]) result.toArray(new Pair[result.size()]);
    }

    /**
     * The view exposes every column under its own name, so a requested projection is used as
     * given.
     */
    static String[] resolveProjection(String[] projection) {
        return projection;
    }
}
