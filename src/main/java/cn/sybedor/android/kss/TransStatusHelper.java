package cn.sybedor.android.kss;

import android.content.Context;

/**
 * Counts the transfer threads of KssTransService. UpdateThread sets the waiting count; a thread
 * that ends leaves mTransTasks here and makes the service look for the next waiting row.
 */
class TransStatusHelper {

    private final Context mContext;
    int waitingCount;
    private long uploadedBlocks;
    private long downloadedBlocks;

    TransStatusHelper(Context context) {
        mContext = context;
    }

    private KssTransService getService() {
        return (KssTransService) ((EkpKssService) mContext)
                .getSubService(KssTransService.class);
    }

    int getRunningCount() {
        KssTransService service = getService();
        if (service == null)
            return 0;
        synchronized (service.mTransTasks) {
            return service.mTransTasks.size();
        }
    }

    int getWaitingCount() {
        return waitingCount;
    }

    void onTaskEnd(int id) {
        KssTransService service = getService();
        if (service == null)
            return;
        synchronized (service.mTransTasks) {
            service.mTransTasks.remove(id);
        }
        service.updateFromProvider();
    }

    synchronized void addTransferredSize(boolean upload, long size) {
        if (upload)
            uploadedBlocks += size;
        else
            downloadedBlocks += size;
    }
}
