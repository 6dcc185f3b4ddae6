/*
 * Opens the per-file action menu when a row's badge button is tapped, first showing the pressed
 * icon on it; each listener carries the KssFile of its own row.
 */
package cn.sybedor.android.filebrowser.activity;

import android.view.View;
import android.widget.ImageView;

import cn.sybedor.android.kss.KssFile;
import cn.sybedor.e.R;

class MultiOperationClickListener implements View.OnClickListener {
    final BrowserListAdapter adapter;
    final KssFile file;
    
    MultiOperationClickListener(BrowserListAdapter browserListAdapter, KssFile file) {
        adapter = browserListAdapter;
        this.file = file;
    }

    @Override
    public void onClick(View v) {   
        ((ImageView)v).setImageResource(R.drawable.icon_show_file_multi_operation_pressed);
        adapter.activity.showActionMenu(v, file);
    }

}
