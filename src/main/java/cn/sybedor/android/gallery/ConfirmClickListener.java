/*
 * Dialog button handler that queues a download of the activity's currentFile to its downloadPath,
 * reading both fields when the button is clicked.
 */
package cn.sybedor.android.gallery;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ImageViewActivity activity;
    ConfirmClickListener(ImageViewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.addDownloadTask(activity.currentFile,activity.downloadPath);
    }
}
