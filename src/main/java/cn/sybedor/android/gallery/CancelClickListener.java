/*
 * Dialog button handler whose click does nothing, so pressing it has only the dialog's own effect.
 */
package cn.sybedor.android.gallery;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ImageViewActivity activity;
    CancelClickListener(ImageViewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
