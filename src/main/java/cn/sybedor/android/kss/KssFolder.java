package cn.sybedor.android.kss;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * The "folders" table gives each folder that has entries an id (fid); the entries carry it as
 * folder_id. A folder is keyed by its path with no trailing slash: "" for the root, and the root
 * itself lies in the folder whose key is NULL. FileProvider serves it under authority/folder.
 */
public final class KssFolder {

    private static final String SHARE_ROOT = "/sharebox";

    private static Uri sContentUri;

    private KssFolder() {
    }

    /**
     * Where folders shared with the account appear.
     */
    public static String getShareRoot() {
        return SHARE_ROOT;
    }

    static Uri getContentUri() {
        if (sContentUri == null) {
            sContentUri = Uri.withAppendedPath(EkpKssProvider.getAuthorityUri(), "folder");
        }
        return sContentUri;
    }

    static FolderMap getMap(ContentResolver cr) {
        return new FolderMap(cr);
    }
}
