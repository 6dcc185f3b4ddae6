/*
 * CursorAdapter2 registers this observer on its cursor; it marks the adapter's cursor valid on a
 * change and invalid on an invalidation, then notifies the adapter's views.
 */
package cn.sybedor.android.cursor;

import android.database.DataSetObserver;

class CursorDataSetObserver extends DataSetObserver {
    
    final CursorAdapter2 adapter;
    
    CursorDataSetObserver(CursorAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        adapter.cursorValid = true;
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onInvalidated() {
        adapter.cursorValid = false;
        adapter.notifyDataSetInvalidated();
    }
}
