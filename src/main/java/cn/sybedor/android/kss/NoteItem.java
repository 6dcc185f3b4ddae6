package cn.sybedor.android.kss;

import android.net.Uri;

import cn.sybedor.android.utils.SchemaBuilder;

/**
 * The notes table (lpath, rpath, transtate, account), served by TransProvider under
 * authority/note.
 */
public final class NoteItem {

    static final SchemaBuilder BUILDER = new NoteTable("note");

    private static Uri sContentUri;

    private NoteItem() {
    }

    public static Uri getContentUri() {
        if (sContentUri == null) {
            sContentUri = Uri.withAppendedPath(EkpKssProvider.getAuthorityUri(), "note");
        }
        return sContentUri;
    }
}
