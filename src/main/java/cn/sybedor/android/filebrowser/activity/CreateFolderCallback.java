/*
 * Hands itself and the create-folder result to a CreateFolderFailureRunnable run on the UI thread,
 * so that runnable can read folderName and the result there.
 */
package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;

class CreateFolderCallback extends ICallback.Stub {
    final FileBrowserBaseActivity activity;
    final String folderName;

    CreateFolderCallback(FileBrowserBaseActivity activity, String str) {
        this.activity = activity;
        this.folderName = str;
    }

    @Override
    public void done(Result result) {
        this.activity.runOnUiThread(new CreateFolderFailureRunnable(this, result));
    }
}
