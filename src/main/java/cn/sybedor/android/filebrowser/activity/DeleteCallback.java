/*
 * Reports each deletion result to deleteHandler, message 3 carrying the error or message 4 on
 * success. It then either ends or continues the sequence, so every result is reported before the
 * next deletion is started.
 */
package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

class DeleteCallback extends ICallback.Stub {
    final FileBrowserBaseActivity activity;

    DeleteCallback(FileBrowserBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(Result result) {
        if (result.getError() != null) {
            this.activity.deleteHandler.obtainMessage(3, result.getError()).sendToTarget();
        } else {
            this.activity.deleteHandler.sendEmptyMessage(4);
        }
        // A set deleteCanceled ends the sequence with message 5; otherwise the next deletion starts.
        if (this.activity.deleteCanceled) {
            this.activity.deleteHandler.sendEmptyMessage(5);
        } else {
            this.activity.deleteNext();
        }
    }
}
