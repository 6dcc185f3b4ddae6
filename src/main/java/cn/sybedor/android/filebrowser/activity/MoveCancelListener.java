package cn.sybedor.android.filebrowser.activity;

import android.content.DialogInterface;

/**
 * Sets moveCanceled on the activity when the move progress dialog is cancelled.
 */
class MoveCancelListener implements DialogInterface.OnCancelListener {
    
    final MoveHandler handler;
    
    MoveCancelListener(MoveHandler handler) {
        this.handler = handler;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        handler.browser.moveCanceled = true;
    }
}
