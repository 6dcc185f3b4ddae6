package cn.sybedor.android.kss;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.sybedor.android.utils.SelectionUtils;

import java.util.ArrayList;

/**
 * Looks up folder ids in the folders table (see KssFolder) through the resolver.
 */
class FolderMap {

    private final ContentResolver mResolver;

    FolderMap(ContentResolver cr) {
        mResolver = cr;
    }

    /**
     * Folder key of a path: "/" and "" give "", "/a/" gives "/a"; null stays null.
     */
    private static String key(String path) {
        return path == null ? null : FileProvider.collatePath(path);
    }

    private static int segments(String key) {
        if (key == null) {
            return -1;
        }
        int count = 0;
        for (int i = 0; i < key.length(); i++) {
            if (key.charAt(i) == '/') {
                count++;
            }
        }
        return count;
    }

    /**
     * Ids of the folders at depths from..to below path: depth 0 is the folder holding path's own
     * entries, depth 1 those of its subfolders, and so on. selection and its args narrow the
     * folders further; both may be null.
     */
    Integer[] getFolderIds(String path, int from, int to, String selection,
            String[] selectionArgs) {
        String base = key(path);
        String where;
        String[] args;
        if (base == null) {
            where = null;
            args = null;
        } else {
            where = "parent=? OR substr(parent, 1, ?)=?";
            args = new String[] { base, String.valueOf(base.length() + 1), base + "/" };
        }
        where = SelectionUtils.and(where == null ? null : "(" + where + ")", selection);
        args = SelectionUtils.concat(args, selectionArgs);

        ArrayList<Integer> ids = new ArrayList<Integer>();
        int baseSegments = segments(base);
        Cursor c = mResolver.query(KssFolder.getContentUri(), new String[] { "fid", "parent" },
                where, args, "fid");
        try {
            while (c.moveToNext()) {
                int depth = segments(c.isNull(1) ? null : c.getString(1)) - baseSegments;
                if (depth >= from && depth <= to) {
                    ids.add(c.getInt(0));
                }
            }
        } finally {
            c.close();
        }
        return ids.toArray(new Integer[ids.size()]);
    }

    /**
     * Id of the folder holding path's entries, or null when it has none yet.
     */
    Integer findFolderId(String path) {
        String k = key(path);
        Cursor c = mResolver.query(KssFolder.getContentUri(), new String[] { "fid" },
                k == null ? "parent IS NULL" : "parent=?", k == null ? null : new String[] { k },
                null);
        try {
            return c.moveToFirst() ? Integer.valueOf(c.getInt(0)) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Like findFolderId, but gives the folder an id when it has none yet.
     */
    long getFolderId(String path) {
        Integer id = findFolderId(path);
        if (id != null) {
            return id;
        }
        ContentValues values = new ContentValues();
        values.put("parent", key(path));
        Uri uri = mResolver.insert(KssFolder.getContentUri(), values);
        if (uri != null) {
            return ContentUris.parseId(uri);
        }
        id = findFolderId(path);
        return id == null ? -1 : id;
    }
}
