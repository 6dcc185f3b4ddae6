/*
 * Confirm button of the browser dialog. With action "send" it copies the pending send list into a
 * String array and uploads it to the current path, or warns when the list is empty; any other
 * action returns the current path as "path_move_to" with RESULT_OK. The activity is finished in
 * every case, the empty-list warning included.
 */
package cn.sybedor.android.filebrowser.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.sybedor.e.R;

class DialogConfirmClickListener implements View.OnClickListener {
    final FileBrowserDialogActivity activity;
    
    DialogConfirmClickListener(FileBrowserDialogActivity fileBrowserDialogActivity) {
        activity = fileBrowserDialogActivity;
    }

    @Override
    public void onClick(View view) {
        if (activity.action.equals("send")){
            if (activity.sendFiles.size() == 0) {
                activity.showMessage(activity.getString(R.string.upload_file_path_illegal));
            } else {
                int sendFileSize = activity.sendFiles.size();
                String[] sendFiles = new String[sendFileSize];
                for (int i=0; i<sendFileSize; ++i){
                    sendFiles[i] = (String) activity.sendFiles.get(i);
                }
                activity.uploadFiles(activity.getCurrentPath(), sendFiles);
            }
        } else {
            Intent data = new Intent();
            data.putExtra("path_move_to", activity.getCurrentPath());
            activity.setResult(Activity.RESULT_OK, data);
        }
        activity.finish();
    }
}
