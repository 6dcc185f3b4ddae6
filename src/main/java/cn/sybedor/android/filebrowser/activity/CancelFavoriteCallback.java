/*
 * Drops the result of a cancel-favorite call and always sends empty message 100 to the activity's
 * viewHandler, whether or not the call failed.
 */
package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

class CancelFavoriteCallback extends ICallback.Stub {
    final FileBrowserBaseActivity activity;

    CancelFavoriteCallback(FileBrowserBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(Result result) {
        this.activity.viewHandler.sendEmptyMessage(100);
    }
}
