package cn.sybedor.android.wps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.sybedor.android.storage.MimeTypeUtils;

import java.io.File;

/**
 * Hears the office app's broadcasts for documents this app opened in it ("ThirdPackage" is this
 * app): "cn.wps.moffice.file.save" carries the opened file ("OpenFile") and where it was saved
 * ("SavePath"); "cn.wps.moffice.file.close" needs nothing done.
 */
public class WPSReceiver extends BroadcastReceiver {

    /**
     * The listener of the screen started last, the one a document is opened from; screens add
     * theirs on every start, so this is replaced rather than added to.
     */
    private WpsHelper listener;

    public synchronized void addListener(WpsHelper listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"cn.wps.moffice.file.save".equals(intent.getAction())
                || !context.getPackageName().equals(intent.getStringExtra("ThirdPackage"))) {
            return;
        }
        String from = intent.getStringExtra("OpenFile");
        String to = intent.getStringExtra("SavePath");
        if (to == null) {
            to = from;
        }
        WpsHelper current;
        synchronized (this) {
            current = listener;
        }
        if (current != null && to != null) {
            current.onSaveStart(from, to);
            current.onSaveFinished(from, to, MimeTypeUtils.getMimeType(new File(to)));
        }
    }
}
