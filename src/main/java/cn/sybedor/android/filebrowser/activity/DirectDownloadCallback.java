package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

class DirectDownloadCallback extends ICallback.Stub {
    final FileBrowserBaseActivity activity;
    final String name;

    DirectDownloadCallback(FileBrowserBaseActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void done(Result result) {
        // Message code 1 carries the captured name and the result to the activity.
        this.activity.postCallbackResult(1, this.name, result);
    }
}
