package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

class FileBrowserBasicActivity$28 extends ICallback.Stub {
    final FileBrowserBasicActivity activity;
    final String error;

    FileBrowserBasicActivity$28(FileBrowserBasicActivity activity, String str) {
        this.activity = activity;
        this.error = str;
    }

    @Override
    public void done(Result result) {
        // Binder callbacks run off the main thread, so the UI work is posted to the UI thread.
        this.activity.runOnUiThread(new CreateFolderFailureRunnable(this, result));
    }
}
