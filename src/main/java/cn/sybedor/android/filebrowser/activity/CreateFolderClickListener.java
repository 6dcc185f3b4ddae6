/*
 * Handles the confirm button of a new-folder dialog: it reads the trimmed name from the dialog
 * view, creates that folder in the activity's current directory and browses into it, or shows a
 * message when the name is empty or creation fails.
 */
package cn.sybedor.android.filebrowser.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.sybedor.e.R;

import java.io.File;

class CreateFolderClickListener implements DialogInterface.OnClickListener {
    
    final LocalFileBrowserActivity activity;
    final View view;

    CreateFolderClickListener(LocalFileBrowserActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String folderName = ((EditText) view.findViewById(R.id.new_folder_name)).getEditableText().toString().trim();
        if (TextUtils.isEmpty(folderName)) {
            activity.showMessage(activity.getString(R.string.unavailable_new_folder_name));
        } else {
            File newFolder = new File(activity.currentDir, folderName);
            // mkdir creates one level only and returns false when the folder already exists or its
            // parent is missing; both show the failure message with the name.
            if (newFolder.mkdir())
                activity.browseDirectory(newFolder);
            else
                activity.showMessage(activity.getString(R.string.new_folder_failed,
                        newFolder.getName()));
        }
    }
}
