/*
 * Reports each move result to moveHandler, message 3 carrying the error or message 4 on success.
 * It then either stops or moves on to the next item, so every result is reported before the next
 * move starts.
 */
package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

class MoveCallback extends ICallback.Stub {
    final FileBrowserBaseActivity activity;

    MoveCallback(FileBrowserBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(Result result) {
        if (result.getError() != null) {
            this.activity.moveHandler.obtainMessage(3, result.getError()).sendToTarget();
        } else {
            this.activity.moveHandler.sendEmptyMessage(4);
        }
        // A set moveCanceled ends the sequence with message 5; otherwise the next move starts.
        if (this.activity.moveCanceled) {
            this.activity.moveHandler.sendEmptyMessage(5);
        } else {
            this.activity.moveNext();
        }
    }
}
