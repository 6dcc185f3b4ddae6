/*
 * Click handler that opens the local file browser in download mode, starting from the activity's
 * current downloadPath, which it passes as the "default_path" extra. The browser's result returns
 * to the activity's onActivityResult with request code 100.
 */
package cn.sybedor.android.gallery;

import android.content.Intent;
import android.view.View;

import cn.sybedor.android.filebrowser.activity.BrowseAction;
import cn.sybedor.android.filebrowser.activity.LocalFileBrowserActivity;

class DownloadClickListener implements View.OnClickListener {
    final ImageViewActivity activity;
    DownloadClickListener(ImageViewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, LocalFileBrowserActivity.class);
        intent.setAction(BrowseAction.ACTION_DOWNLOAD.toString());
        intent.putExtra("default_path",
                activity.downloadPath);
        activity.startActivityForResult(intent, 100);
    }
}
