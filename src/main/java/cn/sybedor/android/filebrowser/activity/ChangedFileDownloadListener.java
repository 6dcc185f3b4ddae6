/*
 * Handles a dialog button by downloading the current entry again when a network is available, and
 * shows a network error otherwise. The download goes to the entry's parent path under its last
 * path segment, and then the action state is set to 2.
 */
package cn.sybedor.android.filebrowser.activity;

import android.content.DialogInterface;

import cn.sybedor.android.storage.CacheManager;
import cn.sybedor.android.utils.NetworkUtils;

import java.io.File;

class ChangedFileDownloadListener implements DialogInterface.OnClickListener {
    final FileBrowserBaseActivity browser;
    
    ChangedFileDownloadListener(FileBrowserBaseActivity activity) {
        browser = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(NetworkUtils.isNetworkAvailable(browser)){
            String path = browser.getCurrentEntryPath();
            
            File tmp = new File(path);
            browser.addDirectDownloadTask(tmp.getParent(),path,
                   CacheManager.getLastSegment(path));
            browser.setActionState(2);
        }else{
            browser.showNetworkError();  
        }
    }
}
