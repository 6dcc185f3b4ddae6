/*
 * Forwards a share-to result as message code 10, passing only CacheManager's last segment of the
 * captured addr rather than the whole string.
 */
package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;
import cn.sybedor.android.storage.CacheManager;

class ShareToCallback extends ICallback.Stub {
    final FileBrowserBaseActivity activity;
    final String addr;

    ShareToCallback(FileBrowserBaseActivity activity, String str) {
        this.activity = activity;
        this.addr = str;
    }

    @Override
    public void done(Result result) {
        this.activity.postCallbackResult(10, CacheManager.getLastSegment(this.addr), result);
    }
}
