/*
 * Turns message codes 1, 2 and 3 into tips saying the user is on the first image, on the last
 * image, or looking at the only image. The tip text comes from the gallery's activity and is shown
 * with the gallery's showTip; any other code does nothing.
 */
package cn.sybedor.android.gallery;

import android.os.Handler;
import android.os.Message;

import cn.sybedor.e.R;

class FlipGalleryMessageHandler extends Handler {

    final FlipGallery gallery;

    FlipGalleryMessageHandler(FlipGallery gallery) {
        // The no-argument Handler constructor binds this handler to the looper of the thread that
        // creates it.
        super ();
        this.gallery = gallery;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // the first image message
                gallery.showTip(gallery.activity.getString(R.string.message_first_image));
                break;
            }
            case 2: {
                // the last image message
                gallery.showTip(gallery.activity.getString(R.string.message_last_image));
                break;
            }
            case 3: {
                // only one image message
                gallery.showTip(gallery.activity.getString(R.string.message_only_one_image));
                break;
            }
        }
    }
}
