/*
 * Opens the browser dialog with action "upload" to pick a destination, waiting for its result
 * under request code 1000. It flags destination-only selection when no files are chosen, passes
 * the current path, and forwards "select_part" from the launching intent, defaulting to 4.
 */
package cn.sybedor.android.filebrowser.activity;

import android.content.Intent;
import android.view.View;

class UploadDestinationClickListener implements View.OnClickListener {

    final LocalFileBrowserActivity activity;

    UploadDestinationClickListener(LocalFileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, FileBrowserDialogActivity.class);
        intent.setAction("upload");
        intent.putExtra("is_select_upload_destination", activity
                .getSelectedFiles().size() == 0);
        intent.putExtra("current_path", activity.currentPath);
        intent.putExtra("select_part",
                activity.getIntent().getIntExtra(
                        "select_part",
                        4));
        activity.startActivityForResult(intent, 1000);
    }
}
