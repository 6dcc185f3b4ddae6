/*
 * Done button of local selection: queues upload tasks for the selected paths when there are any,
 * then finishes the activity either way.
 */
package cn.sybedor.android.filebrowser.activity;

import android.view.View;

class SelectDoneClickListener implements View.OnClickListener {
    
    final LocalFileBrowserActivity activity;
    
    SelectDoneClickListener(LocalFileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String[] selectedPaths = activity.getSelectedPaths();
        if ((selectedPaths != null) && (selectedPaths.length > 0))
            activity.addUploadTasks(selectedPaths);
        activity.finish();
    }
}
