package cn.sybedor.android.cursor;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Passes a change of the cursor's content on to the adapter.
 */
class CursorContentObserver extends ContentObserver {

    final CursorAdapter2 adapter;

    CursorContentObserver(CursorAdapter2 adapter) {
        super(new Handler());
        this.adapter = adapter;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        adapter.onContentChanged();
    }
}
