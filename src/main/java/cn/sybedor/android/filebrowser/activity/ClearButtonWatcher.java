package cn.sybedor.android.filebrowser.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear button while the watched text is not empty, and hides it otherwise.
 */
class ClearButtonWatcher implements TextWatcher {
    final FileBrowserBaseActivity browser;
    final View clearButton;

    ClearButtonWatcher(FileBrowserBaseActivity activity, View clearButton) {
        browser = activity;
        this.clearButton = clearButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }
}
