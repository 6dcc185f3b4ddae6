package cn.sybedor.android.filebrowser.activity;

import android.content.DialogInterface;

/**
 * Sets deleteCanceled on the activity when the delete progress dialog is cancelled.
 */
class DeleteCancelListener implements DialogInterface.OnCancelListener {
    
    final DeleteHandler handler;
    
    DeleteCancelListener(DeleteHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        handler.browser.deleteCanceled = true;
    }

}
