/*
 * Dialog button handler that asks the activity to download the current entry into its parent path
 * under its last path segment, passing true as the third argument of downloadCurrentEntry.
 */
package cn.sybedor.android.filebrowser.activity;

import android.content.DialogInterface;

import cn.sybedor.android.storage.CacheManager;

import java.io.File;

class ExistingFileDownloadListener implements DialogInterface.OnClickListener {
    final FileBrowserBaseActivity browser;
    
    ExistingFileDownloadListener(FileBrowserBaseActivity activity) {
        browser = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String path = browser.getCurrentEntryPath();
        
        File tmp = new File(path);
        browser.downloadCurrentEntry(tmp.getParent(),
                CacheManager.getLastSegment(path),true);
    }
}
