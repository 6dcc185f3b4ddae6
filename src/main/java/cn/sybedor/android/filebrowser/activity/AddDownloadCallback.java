package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

class AddDownloadCallback extends ICallback.Stub {
    final FileBrowserBaseActivity activity;
    final boolean openAfterDownload;
    final String name;

    AddDownloadCallback(FileBrowserBaseActivity activity, boolean openAfterDownload, String name) {
        this.activity = activity;
        this.openAfterDownload = openAfterDownload;
        this.name = name;
    }

    @Override
    public void done(Result result) {
        // When openAfterDownload is false the result is dropped and nothing is posted. Otherwise
        // message code 2 carries the captured name.
        if (this.openAfterDownload) {
            this.activity.postCallbackResult(2, this.name, result);
        }
    }
}
