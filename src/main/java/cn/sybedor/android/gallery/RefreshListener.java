/*
 * Turns each successful change report into one pending code-2 refresh on the adapter's handler,
 * removing any earlier pending refresh first; failed reports are ignored.
 */
package cn.sybedor.android.gallery;

import cn.sybedor.android.storage.ChangeListener;

class RefreshListener implements ChangeListener{

    final ImageCursorAdapter adapter;

    RefreshListener(ImageCursorAdapter adapter) {
        this.adapter = adapter;
    }   
    
    @Override
    public void onChanged(String url, String dstImagePath, boolean isSuccess) {
        if(isSuccess) {
            adapter.handler.removeMessages(2);
            adapter.handler.sendEmptyMessage(2);
        }
    }

}
