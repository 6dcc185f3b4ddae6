package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

class AddDownloadCallback extends ICallback.Stub {
    final FileBrowserBaseActivity activity;
    final boolean release;
    final String share;

    AddDownloadCallback(FileBrowserBaseActivity activity, boolean z, String str) {
        this.activity = activity;
        this.release = z;
        this.share = str;
    }

    @Override
    public void done(Result result) {
        // When release is false the result is dropped and nothing is posted. Otherwise message
        // code 2 carries the captured share string.
        if (this.release) {
            this.activity.postCallbackResult(2, this.share, result);
        }
    }
}
