package cn.sybedor.android.loader;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import cn.sybedor.android.app.LoaderCallbacksListener;
import cn.sybedor.android.content.CursorLoaderResult;

/**
 * Runs a screen's cursor loaders on the activity's LoaderManager.
 */
public class LoaderHelper {

    private final Activity activity;

    public LoaderHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reuses the loader already started under id, if any.
     */
    public void initLoader(int id, Bundle args, LoaderCallbacksListener listener) {
        activity.getLoaderManager().initLoader(id, args, new Callbacks(listener));
    }

    /**
     * Drops the loader under id and starts a new one from args.
     */
    public void restartLoader(int id, Bundle args, LoaderCallbacksListener listener) {
        activity.getLoaderManager().restartLoader(id, args, new Callbacks(listener));
    }

    private static class Callbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        private final LoaderCallbacksListener listener;

        Callbacks(LoaderCallbacksListener listener) {
            this.listener = listener;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return listener.onCreateLoader(id, args);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            listener.onLoadFinished((CursorLoaderResult) loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            listener.onLoaderReset((CursorLoaderResult) loader);
        }
    }
}
