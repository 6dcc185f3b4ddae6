/*
 * Forwards a rename result to the activity as message code 9, along with the string given at
 * construction, which is kept in the field named error.
 */
package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

class RenameCallback extends ICallback.Stub {
    final FileBrowserBaseActivity activity;
    final String error;

    RenameCallback(FileBrowserBaseActivity activity, String str) {
        this.activity = activity;
        this.error = str;
    }

    @Override
    public void done(Result result) {
        this.activity.postCallbackResult(9, this.error, result);
    }
}
