/*
 * Reads a folder name from the dialog view's new_folder_name field and asks the activity to create
 * that folder in currentPath.
 */
package cn.sybedor.android.filebrowser.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.sybedor.e.R;

class CreateFolderListener implements DialogInterface.OnClickListener {

    final View view;
    final FileBrowserBaseActivity browser;
    
    CreateFolderListener(FileBrowserBaseActivity activity,View view) {
        this.browser = activity;
        this.view = view;
    }
    

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String folderName = ((EditText) view.findViewById(R.id.new_folder_name))
                .getEditableText().toString().trim();
        // The name is trimmed first, so input made only of spaces counts as empty and shows an
        // error instead.
        if (TextUtils.isEmpty(folderName)) {
            browser.showMessage(browser.getString(R.string.unavailable_new_folder_name));
        } else {
            // Unless spaceType is 3, the list returns to normal mode before the folder is created.
            if (browser.spaceType != 3) {
                browser.setSelectionMode(ListMode.NORMAL);
            }
            browser.createFolder(browser.currentPath, folderName);
        }
    }
}
