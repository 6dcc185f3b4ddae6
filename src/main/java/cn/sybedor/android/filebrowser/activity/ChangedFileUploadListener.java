/*
 * Handles a dialog button by uploading the current entry's local copy back to the folder that
 * holds it, or shows a network error when offline.
 */
package cn.sybedor.android.filebrowser.activity;

import android.content.DialogInterface;

import java.io.File;

import cn.sybedor.android.storage.CacheManager;
import cn.sybedor.android.utils.NetworkUtils;

class ChangedFileUploadListener implements DialogInterface.OnClickListener {
    final FileBrowserBaseActivity browser;
    
    ChangedFileUploadListener(FileBrowserBaseActivity activity) {
        this.browser = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (NetworkUtils.isNetworkAvailable(browser)) {
            String path = browser.getCurrentEntryPath();
            // The target folder is the parent of currentFile's path, and the single file sent is
            // the one CacheManager gives for the entry path and current user.
            browser.uploadFiles(new File(browser.currentFile.getPath()).getParent(),
                    new String[]{CacheManager.getInstance().getFileInDir(path, browser
                            .getCurrentUser()).getAbsolutePath()});
        } else {
            browser.showNetworkError();
        }
    }
}
