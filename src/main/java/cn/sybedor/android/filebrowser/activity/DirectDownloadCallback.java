package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

class FileBrowserBasicActivity$8 extends ICallback.Stub {
    final FileBrowserBasicActivity activity;
    final String filedir;

    FileBrowserBasicActivity$8(FileBrowserBasicActivity activity, String str) {
        this.activity = activity;
        this.filedir = str;
    }

    @Override
    public void done(Result result) {
        // Message code 1 carries the captured directory and the result to the activity.
        this.activity.postMessage(1, this.filedir, result);
    }
}
