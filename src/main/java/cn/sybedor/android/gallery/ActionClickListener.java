/*
 * Dialog button handler that deletes the activity's current image, whichever button index it
 * receives.
 */
package cn.sybedor.android.gallery;

import android.content.DialogInterface;

class ActionClickListener implements DialogInterface.OnClickListener {
    final ImageViewActivity activity;
    ActionClickListener(ImageViewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteImage();
    }
}
