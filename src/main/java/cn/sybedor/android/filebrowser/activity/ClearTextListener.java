/*
 * Click listener that empties the EditText it was built with; the activity passed in is only
 * stored.
 */
package cn.sybedor.android.filebrowser.activity;

import android.view.View;
import android.widget.EditText;

class ClearTextListener implements View.OnClickListener {
    
    final EditText text;
    final FileBrowserBaseActivity browser;
    
    ClearTextListener(FileBrowserBaseActivity browser,EditText text) {
        this.browser = browser;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        text.setText("");
    }
}
