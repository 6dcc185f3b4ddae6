package cn.sybedor.android.kss;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * mTransTasks maps a row id to the TransItem of its running TransThread (item.pending).
 * Reads the transfer table after each change: starts a TransThread for every waiting row whose
 * account is logged in while the network allows it, stops the threads of paused rows and cancels
 * those whose rows are gone. Runs until no change is pending.
 */
class UpdateThread extends Thread {

    final KssTransService service;

    UpdateThread(KssTransService service) {
        super("Trans Update Thread");
        this.service = service;
    }

    @Override
    public void run() {
        while (true) {
            synchronized (service) {
                if (!service.providerUpdated)
                    return;
                service.providerUpdated = false;
            }
            update();
        }
    }

    private void update() {
        Cursor c = service.mContext.getContentResolver().query(
                TransItem.getContentUri(), null, null, null, "_id");
        if (c == null)
            return;

        KssAccountService accounts = (KssAccountService) service.mContext
                .getSubService(KssAccountService.class);
        boolean canStart = service.canStartTrans(service.mContext);
        HashSet ids = new HashSet();
        int waiting = 0;
        try {
            while (c.moveToNext()) {
                TransItem item = new TransItem(c);
                Integer id = item.getInt("_id");
                ids.add(id);
                TransItem running;
                synchronized (service.mTransTasks) {
                    running = (TransItem) service.mTransTasks.get(id);
                }
                if (running != null) {
                    if (item.getInt(TransItem.STATUS) == TransItem.STATUS_PAUSED)
                        running.pending.deactivate();
                } else if (item.isReadyToStart()) {
                    if (canStart && accounts != null
                            && accounts.getAccountClient(item.getString(TransItem.ACCOUNT)) != null) {
                        TransThread t = new TransThread(item, service.mContext,
                                service.mTransHandler);
                        synchronized (service.mTransTasks) {
                            service.mTransTasks.put(id, item);
                        }
                        t.start();
                    } else {
                        waiting++;
                    }
                }
            }
        } finally {
            c.close();
        }
        service.mTransHandler.waitingCount = waiting;

        ArrayList gone = new ArrayList();
        synchronized (service.mTransTasks) {
            for (Iterator it = service.mTransTasks.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                TransItem item = (TransItem) e.getValue();
                // A folder task deletes its own row when it expands, so only transfers are
                // cancelled here.
                if (!ids.contains(e.getKey())
                        && item.getInt(TransItem.TASK_TYPE) <= TransItem.TASK_DOWNLOAD)
                    gone.add(item.pending);
            }
        }
        for (Object t : gone)
            ((TransThread) t).cancel();
    }
}
