package cn.sybedor.android.content;

import android.content.Context;
import android.net.Uri;

/**
 * Queries a content URI off the main thread and delivers the cursor to the screen's
 * LoaderCallbacksListener.
 */
public class ContactCursorLoader extends CursorLoaderResult {

    public ContactCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }
}
