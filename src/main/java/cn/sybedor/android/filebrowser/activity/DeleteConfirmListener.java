package cn.sybedor.android.filebrowser.activity;

import android.content.DialogInterface;

/**
 * On confirm, deletes the selected paths: the entry whose menu was opened (showActionMenu makes
 * it the only one), or the rows picked in multi-select.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    
    final FileBrowserBaseActivity browser;
    
    DeleteConfirmListener(FileBrowserBaseActivity activity) {
        this.browser = activity;
    }
    

    @Override
    public void onClick(DialogInterface dialog, int which) {
        browser.startDelete();
    }
}
