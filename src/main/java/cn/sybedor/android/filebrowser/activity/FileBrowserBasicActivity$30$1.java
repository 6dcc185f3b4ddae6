package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

class FileBrowserBasicActivity$30$1 extends ICallback.Stub {
    final DirectDownloadCancelListener outer;

    FileBrowserBasicActivity$30$1(DirectDownloadCancelListener outer) {
        this.outer = outer;
    }

    @Override
    public void done(Result result) {
        // Reads the path from the enclosing callback and reports it with message code 3.
        this.outer.browser.postCallbackResult(3, this.outer.path, result);
    }
}
