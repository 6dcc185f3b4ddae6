/*
 * Listens to a transfer of the archive at path and forwards progress to the optional remote
 * listener. On finish, the service unzips the file and the output path goes back through result in
 * a Bundle under "path". Cancellation is read from the service's cancelled-id set by taskId, and a
 * check that finds the task cancelled also deletes the file at path.
 */
package cn.sybedor.android.kss;

import android.os.Bundle;
import android.os.RemoteException;

import java.io.File;

import com.sybedor.client.TransferListener;
import com.sybedor.log.Logger;

class UnzipTask implements TransferListener {
    final KssActionService service;

    final IProgressListener listener;

    final String path;

    final Result result;

    final int taskId;

    UnzipTask(KssActionService service, IProgressListener listener, String path,
            Result result, int taskId) {
        this.service = service;
        this.listener = listener;
        this.path = path;
        this.result = result;
        this.taskId = taskId;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(long progress, long total) {
        if (listener != null) {
            try {
                listener.processing(progress, total);
            } catch (RemoteException e) {
                Logger.warnWithThrowableLevel("KssActionService", "_doDocumentView",
                        e);
            }
        }
    }

    @Override
    public void onFinish() {
        try {
            String output = service.unzip(path);

            Bundle out = new Bundle();
            out.putString("path", output);
            result.sendResult(out);
        } catch (Exception e) {
            Logger.errorWithThrowable("KssActionService", "_doDocumentView", e);
        }
    }

    @Override
    public synchronized boolean isCancelled() {
        boolean cancelled = service.mCanceldIDs.contains(taskId);
        if (cancelled) {
            File file = new File(path);
            if (file.exists())
                file.delete();
        }
        return cancelled;
    }

}
