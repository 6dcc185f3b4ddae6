package cn.sybedor.android.kss;

import android.net.Uri;

/**
 * The favourites table (file_id, account). FileProvider serves it under authority/favorite; the
 * favourite files themselves are read through KssFile.getContentUri().
 */
public final class KssFavorite {

    private static Uri sContentUri;

    private KssFavorite() {
    }

    public static Uri getContentUri() {
        if (sContentUri == null) {
            sContentUri = Uri.withAppendedPath(EkpKssProvider.getAuthorityUri(), "favorite");
        }
        return sContentUri;
    }
}
