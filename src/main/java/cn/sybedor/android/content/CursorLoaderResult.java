package cn.sybedor.android.content;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;

/**
 * A loader of one cursor, the type LoaderCallbacksListener hands back; getId() is the id it was
 * started under.
 */
public class CursorLoaderResult extends CursorLoader {

    public CursorLoaderResult(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }
}
