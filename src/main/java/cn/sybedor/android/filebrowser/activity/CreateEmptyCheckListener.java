/*
 * Dialog button handler that calls startSearchDelete on the activity only when its input text is
 * non-empty; empty or null input does nothing.
 */
package cn.sybedor.android.filebrowser.activity;

import android.content.DialogInterface;
import android.text.TextUtils;

class CreateEmptyCheckListener implements DialogInterface.OnClickListener {
    final FileBrowserBaseActivity browser;
    
    CreateEmptyCheckListener(FileBrowserBaseActivity activity) {
        browser = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!TextUtils.isEmpty(browser.getInputText())) {
            browser.startSearchDelete();
        }
    }
}
