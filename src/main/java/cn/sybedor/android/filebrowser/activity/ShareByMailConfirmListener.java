/*
 * Reads an email address from the dialog view's new_folder_name field and shares the current
 * entry's path with that address.
 */
package cn.sybedor.android.filebrowser.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.sybedor.e.R;

class ShareByMailConfirmListener implements DialogInterface.OnClickListener {

    final View view;
    final FileBrowserBaseActivity browser;
    
    ShareByMailConfirmListener(FileBrowserBaseActivity activity,View view) {
        this.browser = activity;
        this.view = view;
    }
    

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String email = ((EditText) view.findViewById(R.id.new_folder_name))
                .getEditableText().toString().trim();
        // After trimming, empty input does nothing and shows no message, unlike the folder and
        // rename dialogs.
        if (!TextUtils.isEmpty(email)) {
            String path = browser.getCurrentEntryPath();
            browser.shareTo(path, email);
        }
    }
}
