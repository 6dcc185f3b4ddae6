/*
 * Refreshes the file list adapter after a storage change that reports success; failed changes
 * leave the rows as they are.
 */
package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.storage.ChangeListener;

class AdapterRefreshListener implements ChangeListener {
    
    final BrowserListAdapter adapter;
    
    AdapterRefreshListener(BrowserListAdapter browserListAdapter) {
        adapter = browserListAdapter;
    }

    @Override
        public void onChanged(String filename, String hash, boolean success) {
        if (success){
            adapter.notifyDataSetChanged();
        }
    }
}
