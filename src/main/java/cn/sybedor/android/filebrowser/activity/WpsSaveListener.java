/*
 * Called back through WpsHelper when a save ends. If the saved file differs from the current
 * entry, its upload to the entry's parent folder is queued.
 */
package cn.sybedor.android.filebrowser.activity;

import android.text.TextUtils;

import cn.sybedor.e.R;

import com.sybedor.core.transfer.util.CodecUtil;

import java.io.File;

class WpsSaveListener implements cn.sybedor.android.wps.WpsHelper {
    final FileBrowserBaseActivity browser;
    
    WpsSaveListener(FileBrowserBaseActivity activity) {
        browser = activity;
    }

    @Override
    public void onSaveStart(String from, String to) {
        //do nothing
    }

    @Override
    public void onSaveFinished(String from, String to, String mime) {
        File file = new File(to);
        // Size is compared first, so the file's SHA-1 is computed only when the sizes match;
        // either difference triggers the upload.
        if (browser.currentEntry.size != file.length() || 
                !TextUtils.equals(browser.currentEntry.sha1,CodecUtil.sha1(file))) {
            browser.addUploadTask(new File(browser.currentFile.getPath()).getParent(),
                    browser.getString(R.string.msg_save_and_upload),
                    new String[] {file.getAbsolutePath()});
        }
    }
    
}
