/*
 * Shows a message saying why creating a folder failed, using the activity and folder name held by
 * the callback.
 */
package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.Result;
import cn.sybedor.e.R;

import com.sybedor.client.errors.ErrorMessages;

class CreateFolderFailureRunnable implements Runnable {

    final CreateFolderCallback callback;
    final Result result;
    
    CreateFolderFailureRunnable(CreateFolderCallback callback, Result result) {
        this.callback = callback;
        this.result = result;
    }
    

    @Override
    public void run() {
        // With no error object, no message is shown. If the looked-up resource id is 0 or more,
        // that string is shown as is; otherwise a generic failure text names the folder.
        if (result.getError() != null) {
            int resId = ErrorMessages.lookupErrorCode(result.getError().getMessage());
            String message;
            if (resId > -1) {
                message = callback.activity.getString(resId);
            } else {
                message = callback.activity.getString(R.string.new_folder_failed,
                        callback.folderName);
            }
            callback.activity.showMessage(message);
        }
    }
}
