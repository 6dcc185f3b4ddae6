/*
 * Dialog button handler that queues a direct download of the current entry into its parent path
 * under its last path segment, then sets the action state to 2. Unlike
 * ChangedFileDownloadListener, it makes no network check.
 */
package cn.sybedor.android.filebrowser.activity;

import android.content.DialogInterface;

import cn.sybedor.android.storage.CacheManager;

import java.io.File;

class DownloadAndOpenListener implements DialogInterface.OnClickListener {
    final FileBrowserBaseActivity browser;
    
    DownloadAndOpenListener(FileBrowserBaseActivity activity) {
        browser = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String path = browser.getCurrentEntryPath();
        
        File tmp = new File(path);
        browser.addDirectDownloadTask(tmp.getParent(),path,
                CacheManager.getLastSegment(path));
        browser.setActionState(2);
    }
}
