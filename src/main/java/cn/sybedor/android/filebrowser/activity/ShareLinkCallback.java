package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

class FileBrowserBasicActivity$12 extends ICallback.Stub {
    final FileBrowserBasicActivity activity;
    final String path;

    FileBrowserBasicActivity$12(FileBrowserBasicActivity activity, String str) {
        this.activity = activity;
        this.path = str;
    }

    @Override
    public void done(Result result) {
        // Forwards the result as message code 11, along with the path captured at construction.
        this.activity.postMessage(11, this.path, result);
    }
}
