/*
 * Cancel button of the browser dialog: sets result code 0 and finishes the activity without
 * returning data.
 */
package cn.sybedor.android.filebrowser.activity;

import android.view.View;

class DialogCancelClickListener implements View.OnClickListener {

    final FileBrowserDialogActivity activity;

    DialogCancelClickListener(FileBrowserDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.setResult(0);
        activity.finish();
    }
}
