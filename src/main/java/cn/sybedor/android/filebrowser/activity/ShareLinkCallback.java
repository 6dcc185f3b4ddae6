/*
 * Forwards a share-link result to the activity as message code 11, along with the path captured at
 * construction.
 */
package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

class ShareLinkCallback extends ICallback.Stub {
    final FileBrowserBaseActivity activity;
    final String path;

    ShareLinkCallback(FileBrowserBaseActivity activity, String str) {
        this.activity = activity;
        this.path = str;
    }

    @Override
    public void done(Result result) {
        this.activity.postCallbackResult(11, this.path, result);
    }
}
