package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

class FileBrowserBasicActivity$11 extends ICallback.Stub {
    final FileBrowserBasicActivity activity;

    FileBrowserBasicActivity$11(FileBrowserBasicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(Result result) {
        // The result is ignored; every outcome sends folder message 100.
        this.activity.folderHandler.sendEmptyMessage(100);
    }
}
