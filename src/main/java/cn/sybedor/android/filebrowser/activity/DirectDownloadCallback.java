package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

class DirectDownloadCallback extends ICallback.Stub {
    final FileBrowserBaseActivity activity;
    final String filedir;

    DirectDownloadCallback(FileBrowserBaseActivity activity, String str) {
        this.activity = activity;
        this.filedir = str;
    }

    @Override
    public void done(Result result) {
        // Message code 1 carries the captured directory and the result to the activity.
        this.activity.postCallbackResult(1, this.filedir, result);
    }
}
