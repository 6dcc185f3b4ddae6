/*
 * Toggles one file's selection when its badge icon is tapped, and swaps the icon to match.
 */
package cn.sybedor.android.filebrowser.activity;

import android.view.View;
import android.widget.ImageView;

import cn.sybedor.e.R;

import java.io.File;

class FileCheckClickListener implements View.OnClickListener {

    final LocalFileAdapter adapter;
    final File file;
    
    FileCheckClickListener(LocalFileAdapter adapter,File file) {
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        // Backup uses radio icons and allows one file at a time: choosing a file first clears the
        // selection and redraws the list, so the old radio turns off. Other actions use check
        // boxes and keep adding to the selection.
        boolean isBackup = adapter.activity.actionType.equals(BrowseAction.ACTION_BACKUP);
        if (adapter.activity.isSelected(file)) {
            ((ImageView) v).setImageResource(isBackup ? R.drawable.icon_radio_btn_unchecked
                    : R.drawable.icon_unchecked);
            adapter.activity.deselectFile(file);
        } else {
            ((ImageView) v).setImageResource(isBackup ? R.drawable.icon_radio_btn_checked
                    : R.drawable.icon_checked);
            if (isBackup) {
                adapter.activity.clearSelection();
                adapter.activity.fileAdapter.notifyDataSetChanged();
            }
            adapter.activity.selectFile(file);
        }
    }
}
