package cn.sybedor.android.kss;

import android.os.RemoteException;

import cn.sybedor.android.log.Logger;

/**
 * Cleans an account's local store on the local-file worker thread, then answers the callback.
 */
class CleanTask implements Runnable {
    final KssLocalFileService service;
    final String account;
    final boolean remain;
    final ICallback callback;

    CleanTask(KssLocalFileService service, String account, boolean remain, ICallback callback) {
        this.service = service;
        this.account = account;
        this.remain = remain;
        this.callback = callback;
    }

    @Override
    public void run() {
        Result result = new Result(account);
        try {
            service.cleanData(account, remain);
        } catch (Exception e) {
            result.setError(e);
        }
        if (callback != null) {
            try {
                callback.done(result);
            } catch (RemoteException e) {
                Logger.logWarn("KssLocalFileService", e);
            }
        }
    }
}
