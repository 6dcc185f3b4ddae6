/*
 * Loads a category's files off the UI thread and shows them in the activity's list. onPreExecute
 * shows a loading dialog. doInBackground then queries the files with the activity's upload filter
 * into loadedFiles. Finally onPostExecute closes the dialog, refills fileList and tells the
 * adapter. The task shares fileList, fileAdapter and category with its activity.
 */
package cn.sybedor.android.filebrowser.activity;

import android.os.AsyncTask;

import cn.sybedor.android.filebrowser.BrowserBase;
import cn.sybedor.e.R;

import com.sybedor.log.Logger;

import java.io.File;
import java.util.ArrayList;

class CategoryLoadTask extends AsyncTask<Void, Integer, Boolean> {

    final LocalFileBrowserActivity activity;

    private ArrayList<File> loadedFiles;
    
    public CategoryLoadTask(LocalFileBrowserActivity activity,BrowserBase category) {
        super();
        this.activity = activity;
        // The category is stored on the activity when the task is built, before it runs, and
        // doInBackground reads it back from there.
        activity.category = category;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            loadedFiles = activity.fileBrowserHelper.queryFiles(activity.category,
                    activity.uploadFilter,null);
            
            // The list is refilled and redrawn on the UI thread in onPostExecute. If
            // queryFiles throws, the list is emptied and the result is false.
        } catch (Exception e) {
            Logger.errorWithThrowable("LocalFileBrowserActivity", "load category failed", e);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        activity.dismissProgressDialog();
        activity.fileList.clear();
        if (result && loadedFiles != null) {
            activity.fileList.addAll(loadedFiles);
        }
        activity.fileAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showProgressDialog(R.string.loading);
    }

}
