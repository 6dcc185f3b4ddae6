/*
 * Runs on the looper it was created on. For message 1 it refreshes TransportActivity's tasks, then
 * its counts, then its empty state; other messages go to the default handling.
 */
package cn.sybedor.android.transport;

import android.os.Handler;
import android.os.Message;

class TransportHandler extends Handler {
    final TransportActivity activity;
    
    TransportHandler(TransportActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 1 :
                activity.refreshTasks();
                activity.updateCounts();
                activity.updateEmptyState();
                break;
        default:
            super.handleMessage(msg);
        }
    }
}
