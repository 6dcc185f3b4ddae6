package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

class DirectDownloadCancelCallback extends ICallback.Stub {
    final DirectDownloadCancelListener listener;

    DirectDownloadCancelCallback(DirectDownloadCancelListener listener) {
        this.listener = listener;
    }

    @Override
    public void done(Result result) {
        // Reads the path from the cancel listener and reports it with message code 3.
        this.listener.browser.postCallbackResult(3, this.listener.path, result);
    }
}
