package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

class FileBrowserBasicActivity$30$1 extends ICallback.Stub {
    final FileBrowserBasicActivity$30 outer;

    FileBrowserBasicActivity$30$1(FileBrowserBasicActivity$30 outer) {
        this.outer = outer;
    }

    @Override
    public void done(Result result) {
        // Reads the path from the enclosing callback and reports it with message code 3.
        this.outer.activity.postMessage(3, this.outer.path, result);
    }
}
