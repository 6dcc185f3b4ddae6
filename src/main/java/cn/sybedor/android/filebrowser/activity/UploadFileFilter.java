package cn.sybedor.android.filebrowser.activity;

import java.io.File;
import java.io.FileFilter;

/**
 * Lists what can be uploaded: every file and folder that is not hidden.
 */
class UploadFileFilter implements FileFilter {

    final LocalFileBrowserActivity activity;

    UploadFileFilter(LocalFileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(File file) {
        return !file.isHidden();
    }
}
