package cn.sybedor.android.filebrowser.activity;

import android.content.DialogInterface;

import cn.sybedor.android.storage.CacheManager;
import cn.sybedor.android.utils.NetworkUtils;

/**
 * Uploads this account's cached copy of the current entry to the current file's parent folder.
 * Without a network it only shows the network error.
 */
class SaveCopyListener implements DialogInterface.OnClickListener {
    final FileBrowserBaseActivity browser;
    
    SaveCopyListener(FileBrowserBaseActivity activity) {
        this.browser = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (NetworkUtils.isNetworkAvailable(browser)) {
            String path = browser.getCurrentEntryPath();
            browser.uploadFiles(browser.currentFile.getParent(),
                    new String[]{CacheManager.getInstance().getFileInDir(path, browser
                            .account).getAbsolutePath()});
        } else {
            browser.showNetworkError();
        }
    }
}
