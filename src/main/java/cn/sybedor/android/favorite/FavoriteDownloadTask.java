/*
 * Background task that looks up one KssFile's path in the current account's cache and, when no
 * cached file exists there, sets the activity's action state to 1 and queues a download through
 * the activity.
 */
package cn.sybedor.android.favorite;

import android.os.AsyncTask;

import cn.sybedor.android.kss.KssFile;
import cn.sybedor.android.kss.TransInfo;
import cn.sybedor.android.storage.CacheManager;

import java.io.File;

class FavoriteDownloadTask extends AsyncTask<Void, Void, Void> {

    final FavoriteActivity activity;

    private KssFile file;

    public FavoriteDownloadTask(FavoriteActivity activity, KssFile file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (file == null)
            return null;
        
        File f = CacheManager.getInstance().getFileInDir(file.getPath(),
                this.activity.getCurrentAccount());
        String fileHash = file.getString("sha1");
        String savePath = file.getPath();
        String fid = file.getString("file_id");
        String sourcePath = file.getPath();
        TransInfo trans = new TransInfo(fid, fileHash, sourcePath, false);
        // A download is queued only for a missing cached copy; the target directory is the parent
        // of the record's own path, e.g. /a for /a/b.txt.
        if (!f.exists()) {
            activity.setActionState(1);
            File target = new File(savePath);
            String dir = target.getParent();
            String name = CacheManager.getLastSegment(savePath);
            activity.addDownloadTask(dir, name, trans, false);
        }
        return null;
    }
}
