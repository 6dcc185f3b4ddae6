package cn.sybedor.android.filebrowser.activity;

import android.content.DialogInterface;

/**
 * Opens the changed cached copy of the current entry as it is, without downloading or uploading.
 */
class ChangedFileViewListener implements DialogInterface.OnClickListener {
    final FileBrowserBaseActivity browser;

    ChangedFileViewListener(FileBrowserBaseActivity activity) {
        browser = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        browser.openOrSendFile(2, browser.getCurrentEntryPath());
    }
}
