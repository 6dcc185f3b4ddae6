/*
 * Renames the current entry to the trimmed text of the given field, keeping it in the same parent
 * path.
 */
package cn.sybedor.android.filebrowser.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import cn.sybedor.e.R;

import java.io.File;

class RenameListener implements DialogInterface.OnClickListener {
    final FileBrowserBaseActivity browser;
    final EditText text;
    
    RenameListener(FileBrowserBaseActivity activity,EditText text) {
        this.browser = activity;
        this.text = text;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newFileName = text.getText().toString().trim();
        // Blank or whitespace-only input shows an invalid-name message and renames nothing.
        // Otherwise renameFile gets the parent, the full path and the new name; for "/a/b.txt" the
        // parent is "/a".
        if (TextUtils.isEmpty(newFileName)) {
            browser.showMessage(browser.getString(R.string.invalid_file_name));
        } else {
            String path = browser.getCurrentEntryPath();
            browser.renameFile(new File(path).getParent(),path,newFileName);
        }
    }
}
