package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;
import cn.sybedor.android.storage.CacheManager;

class FileBrowserBasicActivity$13 extends ICallback.Stub {
    final FileBrowserBasicActivity activity;
    final String addr;

    FileBrowserBasicActivity$13(FileBrowserBasicActivity activity, String str) {
        this.activity = activity;
        this.addr = str;
    }

    @Override
    public void done(Result result) {
        // Passes only the last path segment of the captured address, not the full path, with
        // message code 10.
        this.activity.postMessage(10, CacheManager.getLastSegment(this.addr), result);
    }
}
