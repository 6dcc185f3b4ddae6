/*
 * When the direct-download progress dialog is cancelled, asks the transfer service to remove the
 * task of the stored type for the current user. A DirectDownloadCancelCallback receives the
 * result.
 */
package cn.sybedor.android.filebrowser.activity;

import android.content.DialogInterface;
import android.os.RemoteException;

import com.sybedor.log.Logger;

class DirectDownloadCancelListener implements DialogInterface.OnCancelListener{

    final FileBrowserBaseActivity browser;
    final int taskType;
    final String path;
    
    DirectDownloadCancelListener(FileBrowserBaseActivity activity, int taskType, String path) {
        browser = activity;
        this.taskType = taskType;
        this.path = path;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            browser.transService.removeTask(true, browser.getCurrentUser(), 
                    taskType, new DirectDownloadCancelCallback(this));
        } catch (RemoteException e) {
            Logger.errorWithThrowable("FileBrowserBasicActivity", "cancel direct download task failed", e);
        }
    }
}
