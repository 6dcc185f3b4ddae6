/*
 * Task that hides the activity's bottom bar and then its top bar.
 */
package cn.sybedor.android.gallery;

class HideBarsRunnable implements Runnable {
    final ImageViewActivity activity;
    HideBarsRunnable(ImageViewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.hideBottomBar();
        activity.hideTopBar();
    }
    
}
