/*
 * Switches the local file browser into selection mode when tapped; it only passes true and never
 * turns the mode off.
 */
package cn.sybedor.android.filebrowser.activity;

import android.view.View;

class SelectModeClickListener implements View.OnClickListener {
    
    final LocalFileBrowserActivity activity;

    SelectModeClickListener(LocalFileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.setSelectMode(true);
    }
}
