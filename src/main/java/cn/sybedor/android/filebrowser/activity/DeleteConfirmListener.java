package cn.sybedor.android.filebrowser.activity;

import android.content.DialogInterface;

/**
 * On confirm, deletes the current entry through handleDelete, passing 2 as its first argument.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    
    final FileBrowserBaseActivity browser;
    
    DeleteConfirmListener(FileBrowserBaseActivity activity) {
        this.browser = activity;
    }
    

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String path = browser.getCurrentEntryPath();
        browser.handleDelete(2, path);
    }
}
