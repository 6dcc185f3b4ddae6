package cn.sybedor.android.kss;

import android.content.Intent;
import android.text.TextUtils;

import com.sybedor.client.EkpSybedorApi;
import com.sybedor.log.Logger;

/**
 * The push connection of KssPushService for the account it was started for. The API has no push
 * call, so every INTERVAL ms the thread asks the changes call for the account's current file and
 * share cursors (an empty cursor answers just the current one) and broadcasts ACTION_PUSH for each
 * one that moved from the cursor stored last; the first answers of a run are broadcast as they
 * are, with IS_INIT.
 */
class PushThread extends Thread {

    /** Milliseconds between two asks. */
    static long INTERVAL = 30 * 1000;

    final KssPushService service;
    private final String account;
    private final EkpSybedorApi api;
    private boolean stopRequested;

    PushThread(KssPushService service) {
        super("Kss Push Thread");
        this.service = service;
        account = service.mAccount;
        api = service.mApi;
    }

    synchronized boolean isStopRequested() {
        return stopRequested;
    }

    synchronized void requestStop() {
        stopRequested = true;
        notifyAll();
    }

    @Override
    public void run() {
        boolean init = true;
        while (!isStopRequested()) {
            try {
                String file = api.getFileChanges("", true).url;
                String share = api.getSharedFileChanges("").title;
                push(KssPushService.FILE, file, init);
                push(KssPushService.SHARE, share, init);
                init = false;
            } catch (Exception e) {
                Logger.warnWithThrowable("PushThread", e);
            }
            synchronized (this) {
                try {
                    if (!stopRequested)
                        wait(INTERVAL);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void push(int type, String cursor, boolean init) {
        if (TextUtils.isEmpty(cursor) || !init && cursor.equals(service.getCursor(type))
                || isStopRequested())
            return;
        service.saveCursor(type, cursor);
        Intent intent = new Intent(KssPushService.ACTION_PUSH)
                .setPackage(service.mContext.getPackageName())
                .putExtra(KssPushService.ACCOUNT, account)
                .putExtra(KssPushService.CURSOR, cursor)
                .putExtra(KssPushService.CURSOR_TYPE, type)
                .putExtra(KssPushService.IS_INIT, init)
                .putExtra(KssPushService.IS_SELF, false);
        service.mContext.sendBroadcast(intent);
    }
}
