package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

class FileBrowserBasicActivity$29 extends ICallback.Stub {
    final FileBrowserBasicActivity activity;
    final String error;

    FileBrowserBasicActivity$29(FileBrowserBasicActivity activity, String str) {
        this.activity = activity;
        this.error = str;
    }

    @Override
    public void done(Result result) {
        // Message code 9 carries the string captured at construction together with the result.
        this.activity.postMessage(9, this.error, result);
    }
}
