/*
 * Handles the result of a download check. On success, a _count below 1 queues a direct download of
 * the current entry into its parent folder and sets action state 2, while a _count of 1 or more
 * sends message 301 to inputHandler. An error result does nothing.
 */
package cn.sybedor.android.filebrowser.activity;

import android.os.Bundle;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;
import cn.sybedor.android.storage.CacheManager;

import java.io.File;

class CheckDownloadCallback extends ICallback.Stub {
    final FileBrowserBaseActivity activity;

    CheckDownloadCallback(FileBrowserBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(Result status) {
        if (status.getError() == null) {
            Bundle b = status.getData();
            if (b.getInt("_count") < 1) {
                String path = this.activity.getCurrentEntryPath();
                File oriFile = new File(path);
                String folderPath = oriFile.getParent();
                this.activity.addDirectDownloadTask(folderPath, path, CacheManager.getLastSegment(path));
                this.activity.setActionState(2);
            } else {
                this.activity.inputHandler.sendEmptyMessage(301);
            }
        }
    }
}
