/*
 * After a set-favorite call succeeds, downloads the current entry into its parent folder unless
 * the current account already has a cached copy of it. viewHandler then gets message 100 whether
 * or not the call failed.
 */
package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;
import cn.sybedor.android.storage.CacheManager;

import java.io.File;

class SetFavoriteCallback extends ICallback.Stub {
    final FileBrowserBaseActivity activity;

    SetFavoriteCallback(FileBrowserBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(Result result) {
        if (result.getError() == null) {
            File downloadFile = CacheManager.getInstance().getFileInDir(this.activity.currentFile.getPath(), this.activity.getCurrentAccount());
            // A null lookup is treated the same as a file that does not exist, so the download
            // starts.
            if (downloadFile == null || !downloadFile.exists()) {
                String path = this.activity.getCurrentEntryPath();
                File oriFile = new File(path);
                String folderPath = oriFile.getParent();
                this.activity.downloadCurrentEntry(folderPath, CacheManager.getLastSegment(path), false);
            }
        }
        this.activity.viewHandler.sendEmptyMessage(100);
    }
}
