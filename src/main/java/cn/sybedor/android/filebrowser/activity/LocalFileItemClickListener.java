/*
 * Handles taps in the local file list. A directory is opened; a plain file is toggled in or out of
 * the selection, with its row's badge switched between checked and unchecked, only when the action
 * type is ACTION_UPLOAD, and otherwise the tap does nothing.
 */
package cn.sybedor.android.filebrowser.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.sybedor.e.R;

import java.io.File;

class LocalFileItemClickListener implements AdapterView.OnItemClickListener {
    
    final LocalFileBrowserActivity activity;

    LocalFileItemClickListener(LocalFileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View parentView, int position, long id) {
        // The position indexes fileList directly, so that list must match the order of the rows.
        File file = (File) activity.fileList.get(position);
        if (file.isDirectory()) {
            activity.browseDirectory(file);
        } else {
            if (!activity.actionType.equals(BrowseAction.ACTION_UPLOAD))
                return;
            ImageView multiImage = (ImageView) parentView.findViewById(R.id.file_multi_operation);
            if (activity.isSelected(file)) {
                multiImage.setImageResource(R.drawable.icon_unchecked);
                activity.deselectFile(file);
            } else {
                multiImage.setImageResource(R.drawable.icon_checked);
                activity.selectFile(file);
            }
        }
    }
}
