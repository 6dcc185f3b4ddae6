package cn.sybedor.android.filebrowser.activity;

import java.io.File;
import java.io.FileFilter;

/**
 * Lists the places a download or backup can go: folders that are not hidden.
 */
class DownloadFileFilter implements FileFilter {

    final LocalFileBrowserActivity activity;

    DownloadFileFilter(LocalFileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory() && !file.isHidden();
    }
}
