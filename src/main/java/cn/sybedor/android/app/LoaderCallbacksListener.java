package cn.sybedor.android.app;

import android.os.Bundle;

import cn.sybedor.android.content.CursorLoaderResult;

/**
 * A screen's side of LoaderHelper: it creates the loader for an id and takes its cursor.
 */
public interface LoaderCallbacksListener {

    CursorLoaderResult onCreateLoader(int id, Bundle args);

    /**
     * data is the loaded Cursor.
     */
    void onLoadFinished(CursorLoaderResult loader, Object data);

    void onLoaderReset(CursorLoaderResult loader);
}
